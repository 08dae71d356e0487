/*
 * Registers Hazelcast message listeners on this member and removes them again, remembering each
 * registration id by listener name. Stored listener records become DefaultTopicListener instances.
 * One is created only when its topic has a stored record, and only after any earlier registration
 * under the same name has been removed. loadTopicListeners repeats this for every stored record.
 * WebSocket listeners are tracked in a separate map, so the two kinds can reuse a name without
 * overwriting each other's ids. Ids exist only in this instance's maps, so removal reaches only
 * listeners this instance registered.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.core.common.listener.ListenerExecutorHelper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.module.topic.support.TopicManager;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerConstants;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerService;
import com.valtarex.mtp.core.security.authentication.ExecutionContext;
import com.valtarex.mtp.core.util.FilterUtils;
import com.valtarex.mtp.core.util.HazelcastUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.MessageListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component
public class TopicListenerManager implements TopicListenerService {

    private static final Logger LOG = LoggerFactory.getLogger(TopicListenerManager.class);

    @Autowired
    private WebSocketFilterCache webSocketFilterCache;
    
    @Autowired
    private DomainServiceFactory serviceFactory;

    @Autowired
    private MetaDataDefinitionRepository metaDataDefinitionRepository;

    @Autowired
    private TopicManager topicManager;

    @Autowired
    private HazelcastUtils hzUtils;

    @Autowired
    private ListenerExecutorHelper listenerHelper;

    /**
     * Listener name to Hazelcast registration id for record-based listeners; each name holds at
     * most one id, the most recent one put.
     */
    private Map<String, String> listenerNameToEntry = new ConcurrentHashMap<>();
    
    /**
     * The same mapping for WebSocket listeners, kept apart from record-based ones.
     */
    private Map<String, String> wsListenerNameToEntry = new ConcurrentHashMap<>();

    @Override
    public void createTopicListener(JsonNode listenerDefinition) {
        LOG.debug("TopicListenerManager.createTopicListener called {}.",listenerDefinition);
        String topicName = listenerDefinition.get(TopicListenerConstants.TOPIC_LISTENER_TOPIC_NAME).asText();
        
        // This checks topic records, not Hazelcast, so a topic that exists only in Hazelcast gets
        // no listener.
        if (topicManager.topicExists(topicName)) {

            // Remove the local listener if it exists.
            removeTopicListener(listenerDefinition);
            
            // The metadata for the topiclisteners path is handed to each listener built here.
            MetaDataDefinition listenerMetadata = metaDataDefinitionRepository
                    .findMetaDataDefinitionByPath(TopicListenerConstants.TOPIC_LISTENER_PATH);

            ITopic<JsonNode> topic = hzUtils.getHazelcastInstance().getTopic(topicName);
            
            // The listener records the local member's uuid along with the full definition.
            MessageListener<JsonNode> listener = new DefaultTopicListener(listenerHelper, 
                    hzUtils.getLocalMember().getUuid(),
                    listenerDefinition,
                    listenerMetadata);
            
            // addMessageListener returns the id that removeMessageListener needs later.
            String entryId = topic.addMessageListener(listener);
            // put overwrites any id previously stored under this listener name.
            listenerNameToEntry.put(listenerDefinition.get(TopicListenerConstants.TOPIC_LISTENER_NAME).asText(), entryId);
        } else {
            // With no stored topic record, nothing is registered and only a warning is logged.
            LOG.warn("Did not create topic listener because the quene does not exist. {}.",listenerDefinition);
        }
    }
    
    @Override
    public void removeTopicListener(JsonNode listenerDefinition) {
        LOG.debug("TopicListenerManager.removeTopicListener called {}.",listenerDefinition);
        // The definition must carry both topicName and name; the overload below does the removal.
        removeTopicListener(listenerDefinition.get(TopicListenerConstants.TOPIC_LISTENER_TOPIC_NAME).asText(), 
                            listenerDefinition.get(TopicListenerConstants.TOPIC_LISTENER_NAME).asText());
    }
    
    @Override
    public void removeTopicListener(String topicName, String listenerName) {
        LOG.debug("TopicListenerManager.removeTopicListener called {}.",listenerName);
        // The id is only read here; the map entry stays until a later createTopicListener
        // overwrites it.
        String entryId = listenerNameToEntry.get(listenerName);
        // Does nothing when this member holds no id for the name or the topic has no stored
        // record.
        if (entryId != null && topicManager.topicExists(topicName)) {
            ITopic<JsonNode> topic = hzUtils.getHazelcastInstance().getTopic(topicName);
            topic.removeMessageListener(entryId);
        }
    }
    
    @Override
    public void loadTopicListeners() {
        DomainService topicListServ = serviceFactory.get(TopicListenerConstants.TOPIC_LISTENER_PATH);

        // Calls createTopicListener for each record the filter yields, and each call first removes
        // any earlier registration of that name.
        topicListServ.forEach(new Filter(), (topicListener) -> {
            createTopicListener(topicListener);
        });

    }

    @Override
    public JsonNode findTopicListenerByName(String topicListenerName) {
        JsonNode topicListener = null;
        DomainService topicListServ = serviceFactory.get(TopicListenerConstants.TOPIC_LISTENER_PATH);
        // Returns the first record in the page whose name matches, or null when none does.
        Page<JsonNode> topicListeners = topicListServ.getPage(null,
                FilterUtils.getStringFilter(TopicListenerConstants.TOPIC_LISTENER_NAME, topicListenerName));
        if (!topicListeners.getContent().isEmpty()) {
            topicListener = topicListeners.getContent().get(0);
        }
        return topicListener;
    }

    @Override
    public void addWebSocketTopicListener(String recordId, String topicName, String listenerName, String wsSessionId, boolean local, ExecutionContext executionContext) {
        LOG.info("Adding WebScoket Topic Listener Topic: {} Name: {} ", topicName, listenerName);
        // Unlike createTopicListener, this does not check for a topic record; getTopic resolves
        // any name.
        ITopic<JsonNode> topic = hzUtils.getHazelcastInstance().getTopic(topicName);
        
        // Each WebSocket listener receives the local member uuid, the record, session and context
        // values, and the shared filter cache.
        MessageListener<JsonNode> listener = new WebSocketTopicListener(hzUtils.getLocalMember().getUuid(), recordId, topicName, 
                listenerName, wsSessionId, local, executionContext, this.webSocketFilterCache);
        
        String entryId = topic.addMessageListener(listener);
        // Keyed by listener name; a later add with the same name replaces the stored id and removes the earlier listener.
        String previousEntryId = wsListenerNameToEntry.put(listenerName, entryId);
        // Null on the first add for a name, so nothing extra is removed.
        if (previousEntryId != null) {
            topic.removeMessageListener(previousEntryId);
        }
    }
    
    @Override
    public void removeWebSocketTopicListener(String topicName, String listenerName) {
        LOG.info("Removing WebScoket Topic Listener Topic: {} Name: {}", topicName, listenerName);
        ITopic<JsonNode> topic = hzUtils.getHazelcastInstance().getTopic(topicName);
        // Because the entry is taken out of the map, a second call for the same name finds null
        // and does nothing.
        String entryId = wsListenerNameToEntry.remove(listenerName);
        if (entryId != null) {
            topic.removeMessageListener(entryId);
        }
    }
}

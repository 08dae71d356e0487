/*
 * Keeps live Hazelcast queue listeners in step with stored listener records. createQueueListener
 * detaches any listener already registered under the same name, builds a DefaultQueueListener from
 * the definition and the path's metadata, attaches it to the named queue and records the
 * registration id by listener name. removeQueueListener uses that map to detach.
 * loadQueueListeners replays every stored record through createQueueListener, and
 * findQueueListenerByName queries the store by name. The name-to-id map lives only in this
 * instance.
 */
package com.valtarex.mtp.core.module.queuelistener.support;

import com.valtarex.mtp.core.common.listener.ListenerExecutorHelper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.module.queue.support.QueueManager;
import com.valtarex.mtp.core.module.queuelistener.QueueListenerConstants;
import com.valtarex.mtp.core.module.queuelistener.QueueListenerService;
import com.valtarex.mtp.core.util.FilterUtils;
import com.valtarex.mtp.core.util.HazelcastUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.IQueue;
import com.hazelcast.core.ItemListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component
public class QueueListenerManager implements QueueListenerService {

    private final static Logger LOG = LoggerFactory.getLogger(QueueListenerManager.class);
    @Autowired
    private DomainServiceFactory serviceFactory;
    @Autowired
    private MetaDataDefinitionRepository metaDataDefinitionRepository;

    @Autowired
    HazelcastUtils hzUtils;
    
    @Autowired
    private QueueManager queueManager;
    
    @Autowired
    private ListenerExecutorHelper listenerHelper;
    
    /**
     * Maps listener name to the registration id Hazelcast returned; one entry per name, and a
     * later registration overwrites the earlier id.
     */
    private Map<String, String> listenerNameToEntry;
    
    public QueueListenerManager() {
        listenerNameToEntry = new ConcurrentHashMap<>();
   }

    @Override
    public JsonNode createQueueListener(JsonNode listenerDefinition) {
        LOG.debug("QueueListenerManager.createQueueListener called {}.", listenerDefinition);

        String queueName = listenerDefinition.get(QueueListenerConstants.QUEUE_LISTENER_QUEUE_NAME).asText();
        if (queueManager.queueExists(queueName)) {
            // Removing first keeps one live listener per name: recreating "orders-watch" detaches
            // its old registration before the new id replaces the map entry.
            removeQueueListener(listenerDefinition);
            MetaDataDefinition listenerMetadata = metaDataDefinitionRepository
                    .findMetaDataDefinitionByPath(QueueListenerConstants.QUEUE_LISTENER_PATH);
            IQueue<JsonNode> queue = hzUtils.getHazelcastInstance().getQueue(queueName);
            ItemListener<JsonNode> listener = new DefaultQueueListener(listenerHelper,
                    hzUtils.getLocalMember().getUuid(), listenerDefinition, listenerMetadata);
            // Passing true asks Hazelcast to include the item value in each event, which
            // DefaultQueueListener forwards to its handlers.
            String entryId = queue.addItemListener(listener, true);
            listenerNameToEntry.put(listenerDefinition.get(QueueListenerConstants.QUEUE_LISTENER_NAME).asText(), entryId);
        } else {
            // queue has not been created yet
            LOG.warn("Did not create queue listener because the quene does not exist. {}.", listenerDefinition);
        }
        return listenerDefinition;
    }
    
    @Override
    public void removeQueueListener(JsonNode listenerDefinition) {
        LOG.debug("QueueListenerManager.removeQueueListener called {}.", listenerDefinition);

        String queueName = listenerDefinition.get(QueueListenerConstants.QUEUE_LISTENER_QUEUE_NAME).asText();
        // When the queue no longer exists, nothing is detached.
        if (queueManager.queueExists(queueName)) {
            IQueue<JsonNode> queue = hzUtils.getHazelcastInstance().getQueue(queueName);
            String entryId = listenerNameToEntry.get(listenerDefinition.get(QueueListenerConstants.QUEUE_LISTENER_NAME).asText());
            // A name with no recorded id, such as one whose queue was missing at creation, is
            // skipped without error.
            if (entryId != null) {
                queue.removeItemListener(entryId);
            }
        }
    }

    @Override
    public void loadQueueListeners() {
        // Records whose queue does not exist yet are only logged and skipped by
        // createQueueListener, so they need another create call once the queue appears.
        serviceFactory.get(QueueListenerConstants.QUEUE_LISTENER_PATH).forEach(new Filter(), queueListener -> createQueueListener(queueListener));
    }
    
    @Override
    public JsonNode findQueueListenerByName(String queueListenerName) {
        JsonNode queueListener = null;
        DomainService service = serviceFactory.get(QueueListenerConstants.QUEUE_LISTENER_PATH);
        Page<JsonNode> queueListeners = service.getPage(null,
                FilterUtils.getStringFilter(QueueListenerConstants.QUEUE_LISTENER_NAME,
                        queueListenerName));
        // Returns the first match of the returned page, or null when nothing matches; with
        // duplicate names, the store's ordering decides which one is chosen.
        if (!queueListeners.getContent().isEmpty()) {
            queueListener = queueListeners.getContent().get(0);
        }
        return queueListener;
    }

}

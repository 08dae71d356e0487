/*
 * Hazelcast message listener built from a stored topic listener record. The constructor copies the
 * record's name, owner, local flag and onTopicMessage handler. Each received message is handed to
 * the shared executor helper with its publishing member and payload, and the helper runs that
 * handler under the event name onMessage.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.core.common.listener.DefaultListener;
import com.valtarex.mtp.core.common.listener.ListenerExecutorHelper;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

public class DefaultTopicListener extends DefaultListener implements MessageListener<JsonNode> {

    /**
     * Event name passed to the executor helper with every message.
     */
    public static final String ON_MESSAGE = "onMessage";
    private ListenerExecutorHelper executorHelper;
    /**
     * The record's onTopicMessage node; it is null when the field is absent.
     */
    private JsonNode onMessageHandler;
    
    public DefaultTopicListener(ListenerExecutorHelper executorHelper, 
                             String memberId,
                             JsonNode listenerDefinition,
                             MetaDataDefinition listenerMetaData)
    {
        this.executorHelper = executorHelper;
        this.listenerMetadata = listenerMetaData;
        this.memberId = memberId;
        // name, owner and local must all be present, because asText and asBoolean are called on
        // the node get returns.
        this.listenerName = listenerDefinition.get(TopicListenerConstants.TOPIC_LISTENER_NAME).asText();
        this.owner = listenerDefinition.get(TopicListenerConstants.TOPIC_LISTENER_OWNER).asText();
        this.onMessageHandler = listenerDefinition.get(TopicListenerConstants.TOPIC_ON_MESSAGE);
        this.local = listenerDefinition.get(TopicListenerConstants.TOPIC_LISTENER_LOCAL).asBoolean();
    }


    @Override
    public void onMessage(Message<JsonNode> message)
    {
        executorHelper.executeHandlers(this, 
                                       message.getPublishingMember(),
                                       message.getMessageObject(),
                                       onMessageHandler,
                                       ON_MESSAGE);
        
    }
}

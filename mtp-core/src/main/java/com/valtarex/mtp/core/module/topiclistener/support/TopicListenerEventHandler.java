/*
 * Ties topic listener records to live Hazelcast listeners. Before a record is created, it rejects
 * any whose topicName has no stored topic. After a record is created or deleted, it submits an add
 * or remove task through the executor service and waits for the task. Live listeners therefore
 * follow the record's lifecycle.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.core.common.executor.GenericExecutorService;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.topic.support.TopicManager;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerConstants;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerService;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("topicListenerEventHandler")
public class TopicListenerEventHandler implements OnBeforeCreate, OnAfterCreate, OnAfterDelete
{
    @Autowired 
    TopicListenerService topicListenerService;
    
    @Autowired 
    private GenericExecutorService executorService;
    
    @Autowired
    private TopicManager topicManager;

    private static final Logger LOG = LoggerFactory.getLogger(TopicListenerEventHandler.class);

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        LOG.debug("calling TopicListenerEventHandler:onBeforeCreate.");
        // The lookup reads topic records. A listener pointing at an unknown topic name fails with
        // TOPIC_UNABLE_TO_FIND_TOPIC before it is saved.
        if (!topicManager.topicExists(dataIn.get(TopicListenerConstants.TOPIC_LISTENER_TOPIC_NAME).asText())) {
            throw new MtpCoreRuntimeException(MtpCoreError.TOPIC_UNABLE_TO_FIND_TOPIC);
        }
        return dataIn;
    }
    
    @Override
    public JsonNode onAfterCreate(JsonNode dataIn)
    {
        LOG.debug("calling TopicListenerEventHandler:onAfterCreate.");
        // Only the name is sent because the task reloads the full record by name, which works only
        // once the record has been saved.
        executorService.executeAndWait(new AddTopicListenerDistributedTask( dataIn.get(TopicListenerConstants.TOPIC_LISTENER_NAME).asText()));
        
        return dataIn;
    }
    
    @Override
    public JsonNode onAfterDelete(JsonNode dataIn)
    {
        // Both names travel with the task because the record is already deleted and the task
        // cannot look it up.
        executorService.executeAndWait(new RemoveTopicListenerDistributedTask(dataIn.get(TopicListenerConstants.TOPIC_LISTENER_TOPIC_NAME).asText(),
                                                                              dataIn.get(TopicListenerConstants.TOPIC_LISTENER_NAME).asText()));
        
        return dataIn;
    }
}

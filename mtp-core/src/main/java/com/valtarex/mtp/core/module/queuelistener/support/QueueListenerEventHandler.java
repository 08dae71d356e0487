/*
 * Hooks queue listener records into the generic create and delete lifecycle. Before a record is
 * created, it checks that the named queue exists and rejects the record if it does not. After
 * creation, it has the listener service attach a live listener and passes on whatever the service
 * returns. After deletion, it has the service detach the listener and returns the input unchanged.
 */
package com.valtarex.mtp.core.module.queuelistener.support;

import com.valtarex.mtp.core.config.CacheConfiguration;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.queue.support.QueueManager;
import com.valtarex.mtp.core.module.queuelistener.QueueListenerConstants;
import com.valtarex.mtp.core.module.queuelistener.QueueListenerService;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.HazelcastInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("queueListenerEventHandler")
public class QueueListenerEventHandler implements OnBeforeCreate, OnAfterCreate, OnAfterDelete{
    
    @Autowired
    QueueListenerService queueListenerService;
    
    @Autowired
    private QueueManager queueManager;
    
    private static final Logger LOG = LoggerFactory.getLogger(QueueListenerEventHandler.class);

    /**
     * Validate if queue listener can be added. If the specified queue does not exist,
     * then validation fails.
     */
    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        LOG.info("calling QueueListenerEventHandler:onBeforeCreate.");
        
        // A record without queueName makes get return null, so asText throws a
        // NullPointerException instead of the queue-not-found error.
        if (!queueManager.queueExists(dataIn.get(QueueListenerConstants.QUEUE_LISTENER_QUEUE_NAME).asText())) {
            throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_UNABLE_TO_FIND_QUEUE);
        }
        
        return dataIn;
    }
    
    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        LOG.info("calling QueueListenerEventHandler:onAfterCreate.");
        // The service's return value becomes the record passed on, so the service must hand back a
        // definition and not null.
        return queueListenerService.createQueueListener(dataIn);
    }
    
    protected HazelcastInstance getHazelcastInstance() {
        return CacheConfiguration.getHazelcastInstance();
    }

    @Override
    public JsonNode onAfterDelete(JsonNode dataIn) {
        // The service identifies the listener to detach by the name and queueName fields of the
        // deleted record, so dataIn must still carry both.
        queueListenerService.removeQueueListener(dataIn);
        return dataIn;
    }

}

package com.valtarex.mtp.core.module.queuelistener;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Keeps live queue listeners in step with the stored queue listener entities. Every definition
 * passed in must carry name and queueName fields.
 */
public interface QueueListenerService {

    /**
     * Register listeners.
     */
    public void loadQueueListeners();
    
    /**
     * Create a queue listener and add it to its queue
     * 
     * @param listenerDefinition - Queue listener entity's defintion.
     * @return The JsonNode of the queue listener entity.
     */
    JsonNode createQueueListener(JsonNode listenerDefinition);

    /**
     * Remove a queue listener
     * 
     * @param listenerDefinition - Queue listener entity's definition
     */
    void removeQueueListener(JsonNode listenerDefinition);

    /**
     * Find details of queue listener with given name
     * @param queueListenerName
     * @return - Queue listener entity's defintion.
     */
    JsonNode findQueueListenerByName(String queueListenerName);
}

/*
 * Declares queue operations: create, update and delete with a JSON definition, load all queues,
 * and find one by name.
 */
package com.valtarex.mtp.core.module.queue;

import com.fasterxml.jackson.databind.JsonNode;

public interface QueueService {

    public void createQueue(JsonNode queue);

    public void updateQueue(JsonNode queue);

    public void deleteQueue(JsonNode queue);

    public void loadQueues();

    public JsonNode findQueueByName(String name);

}

/*
 * Declares the topic operations: loading, creating and deleting topics, publishing JSON to a named
 * topic, and lookup by name.
 */
package com.valtarex.mtp.core.module.topic;

import com.fasterxml.jackson.databind.JsonNode;

public interface TopicService {
    public void loadTopics();
    public void createTopic(JsonNode topic);
    public void deleteTopic(JsonNode topic);
    public void publishMessage(String topic, JsonNode item);
    public JsonNode findTopicByName(String topicName);
}

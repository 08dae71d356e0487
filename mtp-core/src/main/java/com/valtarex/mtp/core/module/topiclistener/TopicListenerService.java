/*
 * Declares how topic listeners are loaded, created and removed. This covers listeners defined by
 * stored records and listeners bound to a WebSocket session, plus lookup of a listener record by
 * name.
 */
package com.valtarex.mtp.core.module.topiclistener;

import com.valtarex.mtp.core.security.authentication.ExecutionContext;
import com.fasterxml.jackson.databind.JsonNode;

public interface TopicListenerService {
    public void loadTopicListeners();
    public void createTopicListener(JsonNode listener);   
    public void addWebSocketTopicListener(String recordId, String topicName, String listenerName, String wsSessionId, boolean local, ExecutionContext executionContext);
    public void removeWebSocketTopicListener(String topicName, String listenerName);
    public void removeTopicListener(JsonNode listener);
    public void removeTopicListener(String topicName, String listenerName);
    public JsonNode findTopicListenerByName(String topicListenerName);
}

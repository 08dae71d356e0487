/*
 * Lifecycle hooks for WebSocket topic-listener records. Before create, it checks that the named
 * topic and WebSocket session exist and throws MtpCoreRuntimeException if either is missing. After
 * create, it loads the record's filters into the cache and registers a topic listener named
 * "wsSessionId:topicName" with the caller's execution context. After delete, it unregisters the
 * listener by that same name and drops the cache entry. Both create and delete build the name the
 * same way, so that delete addresses the listener that create registered.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.topic.support.TopicManager;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerService;
import com.valtarex.mtp.core.security.authentication.AuthenticationService;
import com.valtarex.mtp.core.security.authentication.ExecutionContext;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("wsTopicListenerEventHandler")
public class WebSocketTopicListenerEventHandler
      implements OnBeforeCreate, OnAfterCreate, OnAfterDelete{

  @Autowired
  TopicListenerService topicListenerService;

  @Autowired
  private WebSocketFilterCache webSocketFilterCache;

  @Autowired
  private TopicManager topicManager;

  @Autowired
  private AuthenticationService authenticationService;


  private static final Logger LOG = LoggerFactory.getLogger(WebSocketTopicListenerEventHandler.class);

  @Override public JsonNode onBeforeCreate(JsonNode dataIn) {
    LOG.debug("calling WebSocketTopicListenerEventHandler:onBeforeCreate.");

    // validate that topic exists.
    if(!topicManager.topicExists(dataIn.get("topicName").asText())){
      throw new MtpCoreRuntimeException(MtpCoreError.TOPIC_UNABLE_TO_FIND_TOPIC);
    }

      // The session check runs only after the topic check has passed, so a record with both faults
      // reports the missing topic.
      String wsSessionId = dataIn.get("wsSessionId").asText();
      //  validate session exists
      if(!com.valtarex.mtp.core.websocket.handler.TafWebSocketHandler.sessionExists(wsSessionId)) {
        throw new MtpCoreRuntimeException(MtpCoreError.TOPIC_INVALID_WEBSOCKET_SESSION);
      }
    return dataIn;
  }

  @Override public JsonNode onAfterCreate(JsonNode dataIn) {
    LOG.debug("calling TopicListenerEventHandler:onAfterCreate.");

    // set the listener name

    String topicName = dataIn.get("topicName").asText();
    String wsSessionId = dataIn.get("wsSessionId").asText();
    String recordId = dataIn.get("_id").asText();
    // Filling the cache before registering means the first delivered message is already checked
    // against this record's filters.
    webSocketFilterCache.refresh(recordId);
    // For session "s1" and topic "orders" the name is "s1:orders"; onAfterDelete must produce the
    // same string.
    String listenerName = wsSessionId+":"+topicName;

    // The context is taken from the current caller and handed to the listener, which logs its
    // principal and tenant per message.
    ExecutionContext context = authenticationService.getExecutionContext();

    // Argument order follows the WebSocketTopicListener constructor, where the false sits in the
    // position of the local flag.
    topicListenerService.addWebSocketTopicListener(recordId,topicName, listenerName, wsSessionId, false, context);
    return dataIn;
  }

  @Override public JsonNode onAfterDelete(JsonNode dataIn) {
    String recordId = dataIn.get("_id").asText();
    String topicName = dataIn.get("topicName").asText();
    String wsSessionId = dataIn.get("wsSessionId").asText();
    String listenerName = wsSessionId+":"+topicName;
    topicListenerService.removeWebSocketTopicListener(topicName,listenerName);
    // The cache entry is removed only after the listener is unregistered.
    webSocketFilterCache.remove(recordId);
    return dataIn;
  }
}

/*
 * Forwards Hazelcast topic messages to one WebSocket session. Each instance is bound to a listener
 * record id, a topic, a session and a cluster member. onMessage can drop messages published by
 * other members, then tests the payload against the predicates cached for the record. It hands the
 * payload to TafWebSocketHandler.publishMessage when any predicate matches or none are cached. The
 * filter cache is shared, so filter edits made elsewhere apply from the next message on without
 * recreating the listener.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.core.generic.data.repository.support.memory.JsonSQLPredicate;
import com.valtarex.mtp.core.security.authentication.ExecutionContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class WebSocketTopicListener implements MessageListener<JsonNode> {

  private static final Logger LOGGER = LoggerFactory.getLogger(WebSocketTopicListener.class);

  /**
   * UUID of a cluster member, compared with the publisher's UUID only when local is true.
   */
  private String memberId;
  private boolean local;
  private String topicName;
  private String listenerName;
  private String wsSessionId;

  private ExecutionContext executionContext;

  /**
   * Key used to look up this listener's predicates in the filter cache on every message.
   */
  private String recordId;

  private WebSocketFilterCache webSocketFilterCache;

  public WebSocketTopicListener(String memberId, String recordId, String topicName, String listenerName, String wsSessionId,
                                boolean local, ExecutionContext executionContext, WebSocketFilterCache webSocketFilterCache) {
    this.executionContext = executionContext;
    this.memberId = memberId;
    this.listenerName = listenerName;
    this.topicName = topicName;
    this.wsSessionId = wsSessionId;
    this.recordId = recordId;
    this.local = local;
    this.webSocketFilterCache = webSocketFilterCache;
  }

  @Override public void onMessage(Message<JsonNode> message) {

    // With local set, only messages published by the member whose UUID is memberId are delivered;
    // with local false, messages from every member pass this check.
    if (local && ! message.getPublishingMember().getUuid().equals(memberId)) {
      LOGGER.debug("WebSocket Topic Listener {} skipped in member {}, because listener is configured "
                   + "for local and the message comes from member: {}.",
                   listenerName, memberId, message.getPublishingMember().getUuid());
      return;
    }

    LOGGER.debug("WebSocket Topic Message Topic: {} Name: {}", this.topicName ,this.listenerName);
    LOGGER.debug(
          "WebSocket Topic Message Principal: {} TenantId: {}", executionContext.getPrincipal(),
          executionContext.getTenantId());

    if(match(message.getMessageObject())) {
      com.valtarex.mtp.core.websocket.handler.TafWebSocketHandler
              .publishMessage(topicName, wsSessionId, message.getMessageObject());
    } else {
      LOGGER.debug("Skip message becasue it does not match the filters Topic: {} Name: {} ", this.topicName ,this.listenerName);
    }
  }

  /**
   * Predicates are combined with OR: the first one that matches ends the loop with true. For [A,
   * B] where A fails and B matches, the result is true after two checks. A null or empty list
   * means no filters, so every message passes.
   */
  private boolean match(JsonNode message) {
    boolean rtn = false;

    List<JsonSQLPredicate> predicates = webSocketFilterCache.getPredicates(this.recordId);
    if(!CollectionUtils.isEmpty(predicates)) {
      for(JsonSQLPredicate jsonSQLPredicate : predicates) {
        if(jsonSQLPredicate.match(message)) {
          rtn = true;
          break;
        }
      }
    } else {
      rtn = true;
    }
    return rtn;
  }
}

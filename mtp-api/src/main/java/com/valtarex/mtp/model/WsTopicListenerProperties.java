/*
 * Holds string constants for the WsTopicListener entity name and its wsSessionId, filters and
 * topicName property names. Its entity name uses "Ws", unlike the "WS" in WSTopicFilterProperties,
 * and the two spellings do not compare equal.
 */
package com.valtarex.mtp.model;

public abstract class WsTopicListenerProperties
{
  public static final String ENTITY_NAME = "WsTopicListener";

  public static final String WS_SESSION_ID = "wsSessionId";

  public static final String FILTERS = "filters";

  public static final String TOPIC_NAME = "topicName";

  protected WsTopicListenerProperties()
  {
  }
}

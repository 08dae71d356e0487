/*
 * Holds string constants for the TopicListener entity name and its five property names. It follows
 * the pattern of QueueListenerProperties, but has topicName and a single onTopicMessage name.
 */
package com.valtarex.mtp.model;

public abstract class TopicListenerProperties
{
  public static final String ENTITY_NAME = "TopicListener";

  public static final String NAME = "name";

  public static final String OWNER = "owner";

  public static final String TOPIC_NAME = "topicName";

  public static final String LOCAL = "local";

  public static final String ON_TOPIC_MESSAGE = "onTopicMessage";

  protected TopicListenerProperties()
  {
  }
}

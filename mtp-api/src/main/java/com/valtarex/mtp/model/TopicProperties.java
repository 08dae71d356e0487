/*
 * Holds string constants for the Topic entity name and its name, owner and topicItemSchemaId
 * property names.
 */
package com.valtarex.mtp.model;

public abstract class TopicProperties
{
  public static final String ENTITY_NAME = "Topic";

  public static final String NAME = "name";

  public static final String OWNER = "owner";

  public static final String TOPIC_ITEM_SCHEMA_ID = "topicItemSchemaId";

  protected TopicProperties()
  {
  }
}

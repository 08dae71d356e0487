/*
 * Shared string keys for the topic code: the domain path used to fetch the topic service and the
 * JSON field names read from topic records.
 */
package com.valtarex.mtp.core.module.topic;

public class TopicConstants {
    public static final String TOPIC_PATH = "topics";
    public static final String TOPIC_ID = "id";
    public static final String TOPIC_NAME = "name";
    public static final String TOPIC_OWNER = "owner";
    public static final String TOPIC_ITEM_SCHEMA_ID = "topicItemSchemaId";
    public static final String TOPIC_PARAM_DATA = "parameter";

    private TopicConstants() {}
}

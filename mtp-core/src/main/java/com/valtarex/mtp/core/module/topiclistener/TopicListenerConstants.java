/*
 * Domain path and JSON field names for topic listener records, covering the listener's topic,
 * owner, message handler and local flag, and each filter entry's JSON path predicate and name.
 */
package com.valtarex.mtp.core.module.topiclistener;

public class TopicListenerConstants {
    public static final String TOPIC_LISTENER_PATH = "topiclisteners";
    public static final String TOPIC_ID = "id";
    public static final String TOPIC_ID_FIELD = "_id";
    public static final String TOPIC_LISTENER_NAME = "name";
    public static final String TOPIC_LISTENER_TOPIC_NAME = "topicName";
    public static final String TOPIC_LISTENER_OWNER = "owner";
    public static final String TOPIC_ON_MESSAGE = "onTopicMessage";
    public static final String TOPIC_LISTENER_LOCAL = "local";
    public static final String TOPIC_LISTENER_FILTERS = "filters";
    public static final String TOPIC_LISTENER_FILTERS_PREDICATE = "jsonPathFilter";
    public static final String TOPIC_LISTENER_FILTERS_NAME = "filterName";    
   
    private TopicListenerConstants() {}
}

package com.valtarex.mtp.commons.api.topics;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Publishes messages to one topic: the record of the "topics" service with the given name and
 * owner, through that record's "publish" action.
 */
public class TopicPublisher {

    public static final String TOPICS_SERVICE = "topics";
    public static final String PUBLISH_ACTION = "publish";

    private static final Logger LOGGER = LoggerFactory.getLogger(TopicPublisher.class);

    private final DomainServiceFactory factory;
    private final String topicName;
    private final Filter topicFilter;

    public TopicPublisher(DomainServiceFactory factory, String topicName, String owner) {
        this.factory = factory;
        this.topicName = topicName;
        this.topicFilter = Filter.create(
                Criteria.where("name").is(topicName).and("owner").is(owner).getCriteriaObject().toString());
    }

    /**
     * Looks the topic record up on every call. When there is none, nothing is published and a
     * warning is logged.
     */
    public void publish(JsonNode json) {
        DomainService topics = factory.get(TOPICS_SERVICE);
        JsonNode topic = QueryResultHelper.findFirst(topics, topicFilter).orElse(null);
        if (topic == null) {
            LOGGER.warn("No topic record named {}: message not published", topicName);
            return;
        }
        topics.executeAction(topic.path(topics.getIdProperty()).asText(), PUBLISH_ACTION, json);
    }
}

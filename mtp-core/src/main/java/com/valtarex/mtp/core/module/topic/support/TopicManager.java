/*
 * Backs stored topic records with Hazelcast topics on the running instance. Creating a topic adds
 * a config to the instance, deleting destroys the named topic, and publishing sends JSON to a
 * topic by name. loadTopics repeats creation for every record the topics domain service yields.
 * Lookup by name queries that service and takes the first match.
 */
package com.valtarex.mtp.core.module.topic.support;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.topic.TopicConstants;
import com.valtarex.mtp.core.module.topic.TopicService;
import com.valtarex.mtp.core.util.FilterUtils;
import com.valtarex.mtp.core.util.HazelcastUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.config.Config;
import com.hazelcast.config.TopicConfig;
import com.hazelcast.core.ITopic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component
public class TopicManager implements TopicService
{
    private static final Logger LOG = LoggerFactory.getLogger(TopicManager.class);
    
    @Autowired
    private DomainServiceFactory serviceFactory;
    
    @Autowired
    private HazelcastUtils hzUtils;

    @Override
    public void createTopic(JsonNode dataIn)
    {
        LOG.debug("TopicManager.createTopic called.");
        // The config is keyed by the record's name field, with global ordering and statistics
        // switched off.
        TopicConfig topicConfig = new TopicConfig();
        topicConfig.setGlobalOrderingEnabled(false);
        topicConfig.setName(dataIn.get(TopicConstants.TOPIC_NAME).asText());
        topicConfig.setStatisticsEnabled(false);
        Config hzconfig = hzUtils.getHazelcastInstance().getConfig();
        hzconfig.addTopicConfig(topicConfig);
    }

    @Override
    public void deleteTopic(JsonNode dataIn)
    {
        LOG.debug("TopicManager.deleteQueue called.");
        ITopic<JsonNode> topic = hzUtils.getHazelcastInstance().getTopic(dataIn.get(TopicConstants.TOPIC_NAME).asText());
        topic.destroy();
    }
    
    @Override
    public void publishMessage(String topic, JsonNode item)
    {
        // getTopic resolves any name, so this publishes whether or not a topic record exists for
        // it.
        hzUtils.getHazelcastInstance().getTopic(topic).publish(item);
    }
    
    @Override
    public void loadTopics()
    {
        DomainService topicServ = serviceFactory.get(TopicConstants.TOPIC_PATH);
        // Calls createTopic once for each topic record the filter yields.
        topicServ.forEach(new Filter(), (topic) -> {
            createTopic(topic);
        });
    }
    
    @Override
    public JsonNode findTopicByName(String topicName) {
        JsonNode topic = null;
        DomainService topicServ = serviceFactory.get(TopicConstants.TOPIC_PATH);
        // If several records share the name, only the first in the page is returned, and null is
        // returned when none match.
        Page<JsonNode> topics = topicServ.getPage(null, FilterUtils.getStringFilter(TopicConstants.TOPIC_NAME, topicName));
        if (!topics.getContent().isEmpty()) {
            topic = topics.getContent().get(0);
        }
        return topic;
    }
    
    /**
     * Checks the stored topic records, not Hazelcast, so a topic known only to Hazelcast counts as
     * absent.
     */
    public boolean topicExists(String topicName) {
        return findTopicByName(topicName) != null;
    }    
}

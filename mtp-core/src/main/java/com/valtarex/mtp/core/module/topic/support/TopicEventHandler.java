/*
 * Keeps Hazelcast topics in step with stored topic records. After a record is created it registers
 * a topic config, and after one is deleted it destroys the topic, returning the record unchanged
 * each time.
 */
package com.valtarex.mtp.core.module.topic.support;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.module.topic.TopicService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("topicEventHandler")
public class TopicEventHandler  implements OnAfterCreate, OnAfterDelete
{
    @Autowired 
    private TopicService topicService;
    
    @Override
    public JsonNode onAfterCreate(JsonNode dataIn)
    {
        topicService.createTopic(dataIn);

        return dataIn;
    }
    
    @Override
    public JsonNode onAfterDelete(JsonNode dataIn)
    {
        topicService.deleteTopic(dataIn);
        return dataIn;
    }
}

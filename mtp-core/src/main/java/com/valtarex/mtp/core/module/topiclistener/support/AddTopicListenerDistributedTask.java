/*
 * Serializable task that carries only a listener name. When it runs, Hazelcast's Spring support
 * injects the listener service. The task then reloads the listener record by that name and
 * registers the listener on the member that executes it.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.core.common.executor.GenericTask;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerService;
import com.hazelcast.spring.context.SpringAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@SpringAware
public class AddTopicListenerDistributedTask extends GenericTask
{
    private static final Logger LOG = LoggerFactory.getLogger(AddTopicListenerDistributedTask.class);

    private static final long serialVersionUID = 7127469606074166323L;

    private String listenerName;
    
    /**
     * Transient, so it is not sent with the task; the setter below fills it after deserialization.
     */
    private transient TopicListenerService topicListenerService;

    public AddTopicListenerDistributedTask(String listenerName)
    {
        this.listenerName = listenerName;
    }

    @Autowired
    public void setTopicListenerService(TopicListenerService topicListenerService)
    {
        this.topicListenerService = topicListenerService;
    }

    @Override
    public boolean execute()
    {
        LOG.debug("About to create topic listenr for {}", listenerName);
        // The stored definition is read at execution time, so the record must already exist when
        // the task runs.
        topicListenerService.createTopicListener(topicListenerService.findTopicListenerByName(listenerName));
        return true;
    }
}

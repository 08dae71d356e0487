/*
 * Serializable task that carries a topic name and a listener name. When it runs, the injected
 * listener service removes that listener from the topic on the executing member.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.core.common.executor.GenericTask;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerService;
import com.hazelcast.spring.context.SpringAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@SpringAware
public class RemoveTopicListenerDistributedTask extends GenericTask
{
    private static final Logger LOG = LoggerFactory.getLogger(RemoveTopicListenerDistributedTask.class);

    private static final long serialVersionUID = 7127469606074166323L;

    private String listenerName;
    private String topicName;
    
    /**
     * Not sent with the task; Hazelcast's Spring support sets it through the setter before execute
     * runs.
     */
    private transient TopicListenerService topicListenerService;

    public RemoveTopicListenerDistributedTask(String topicName, String listenerName)
    {
        this.topicName = topicName;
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
        LOG.debug("About to remove topic listenr for {}", listenerName);
        // Takes effect only if the executing member's manager holds a registration id for this
        // listener name.
        topicListenerService.removeTopicListener(topicName, listenerName);
        
        return true;
    }
}

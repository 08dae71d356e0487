/*
 * Adapts a stored listener definition to a Hazelcast queue item listener. The constructor reads
 * the name, owner, local flag and both handler nodes from the definition once. Each add or remove
 * event then hands this listener, the event's member, the item and the matching handler node to
 * the shared executor helper, tagged with an event label.
 */
package com.valtarex.mtp.core.module.queuelistener.support;

import com.valtarex.mtp.core.common.listener.DefaultListener;
import com.valtarex.mtp.core.common.listener.ListenerExecutorHelper;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.module.queuelistener.QueueListenerConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.ItemEvent;
import com.hazelcast.core.ItemListener;

public class DefaultQueueListener extends DefaultListener implements ItemListener<JsonNode> {
    /**
     * These labels go to the executor helper and differ from the definition keys onQueueEntryAdded
     * and onQueueEntryRemoved.
     */
    public final static String ON_ENTRY_ADDED = "onEntryAdded";
    public final static String ON_ENTRY_REMOVED = "onEntryRemoved";
    private JsonNode addHandler;
    private JsonNode removeHandler;

    private ListenerExecutorHelper executorHelper;

    public DefaultQueueListener(ListenerExecutorHelper executorHelper, String memberId, JsonNode listenerDefinition,
            MetaDataDefinition listenerMetadata) {
        this.executorHelper = executorHelper;
        this.listenerMetadata = listenerMetadata;
        this.memberId = memberId;
        // Name, owner and local must be present, since get returns null for a missing field and
        // the chained asText or asBoolean call then throws; the handler fields may be absent and
        // are stored as null.
        this.listenerName = listenerDefinition.get(QueueListenerConstants.QUEUE_LISTENER_NAME).asText();
        this.owner = listenerDefinition.get(QueueListenerConstants.QUEUE_LISTENER_OWNER).asText();
        this.addHandler = listenerDefinition.get(QueueListenerConstants.QUEUE_LISTENER_ENTRY_ADDED);
        this.removeHandler = listenerDefinition.get(QueueListenerConstants.QUEUE_LISTENER_ENTRY_REMOVED);
        this.local = listenerDefinition.get(QueueListenerConstants.QUEUE_LISTENER_LOCAL).asBoolean();
    }

    @Override
    public void itemAdded(ItemEvent<JsonNode> item) {
        executorHelper.executeHandlers(this, item.getMember(), item.getItem(), addHandler, ON_ENTRY_ADDED);
    }

    @Override
    public void itemRemoved(ItemEvent<JsonNode> item) {
        executorHelper.executeHandlers(this, item.getMember(), item.getItem(), removeHandler, ON_ENTRY_REMOVED);
    }

}

/*
 * Hazelcast entry-removed listener that passes every event to executeHandlers. A removal carries
 * no new value, so the handlers get the old value, or an object holding only "_id" when neither
 * value is present. init has to be called before the listener is registered.
 */
package com.valtarex.mtp.core.generic.service.support.map;

import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.map.listener.EntryRemovedListener;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class EntryRemovedMapListenerHandler extends AbstractMapListenerHandler
        implements EntryRemovedListener<String, JsonNode> {

    public EntryRemovedMapListenerHandler(ThreadPoolTaskExecutor executor, PluginStateService pluginStateService,
            HandlerUtils handlerUtils) {
        super(executor, pluginStateService, handlerUtils);
    }

    @Override
    public void entryRemoved(EntryEvent<String, JsonNode> event) {
        executeHandlers(event);
    }
}

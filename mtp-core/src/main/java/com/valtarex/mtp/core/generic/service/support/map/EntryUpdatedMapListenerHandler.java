/*
 * Hazelcast entry-updated listener that passes every event to executeHandlers. Because the new
 * value is preferred, the handlers see the updated JSON and not the previous one. init has to be
 * called before the listener is registered.
 */
package com.valtarex.mtp.core.generic.service.support.map;

import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.map.listener.EntryUpdatedListener;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class EntryUpdatedMapListenerHandler extends AbstractMapListenerHandler
        implements EntryUpdatedListener<String, JsonNode> {

    public EntryUpdatedMapListenerHandler(ThreadPoolTaskExecutor executor, PluginStateService pluginStateService,
            HandlerUtils handlerUtils) {
        super(executor, pluginStateService, handlerUtils);
    }

    @Override
    public void entryUpdated(EntryEvent<String, JsonNode> event) {
        executeHandlers(event);
    }
}

/*
 * Hazelcast entry-added listener that passes every event to executeHandlers, so the handler
 * sequence configured for this listener runs each time a key is added to the map. init has to be
 * called before the listener is registered.
 */
package com.valtarex.mtp.core.generic.service.support.map;

import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.map.listener.EntryAddedListener;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class EntryAddedMapListenerHandler extends AbstractMapListenerHandler
        implements EntryAddedListener<String, JsonNode> {

    public EntryAddedMapListenerHandler(ThreadPoolTaskExecutor executor, PluginStateService pluginStateService,
            HandlerUtils handlerUtils) {
        super(executor, pluginStateService, handlerUtils);
    }

    @Override
    public void entryAdded(EntryEvent<String, JsonNode> event) {
        executeHandlers(event);
    }
}

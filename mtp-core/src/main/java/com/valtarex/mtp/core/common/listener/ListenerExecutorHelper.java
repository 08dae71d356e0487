/*
 * Decides whether a listener should run its handler for an incoming event and, if so, dispatches
 * it. executeHandlers applies three checks in order. A local listener drops events from other
 * members, a missing handler drops the event, and the owning plugin must be in the started state.
 * Only when all three pass is the event data wrapped, together with the listener's model type and
 * hierarchy, into a handler entity and run on the shared async executor.
 */
package com.valtarex.mtp.core.common.listener;

import com.valtarex.mtp.core.generic.utils.BasicHandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.Member;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class ListenerExecutorHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ListenerExecutorHelper.class);

    @Autowired
    private PluginStateService pluginStateService;

    @Autowired
    private HandlerUtils handlerUtils;

    @Autowired
    private ThreadPoolTaskExecutor asyncExecutor;

    public void executeHandlers(DefaultListener listener, Member member, JsonNode data, JsonNode handler, String eventHandlerName) {
        // For a local listener the member must be non-null, because its uuid is compared with the
        // listener's stored member id.
        if (listener.isLocal() && (!member.getUuid().equals(listener.getMemberId()))) {
            // listener will only execute local messages, this message was posted by another member
            LOGGER.debug("Listener {} skipped in member {}, because listener is configured for local and the event comes from member: {}.",
                    listener.getListenerName(), listener.getMemberId(), member.getUuid());
            return;
        }

        if (handler == null) {
            LOGGER.debug(" Listener {} skipped because handler was not defined for {}.", listener.getListenerName(), eventHandlerName);
            return;
        }

        if (pluginStateService.isPluginStarted(listener.getOwner())) {
            HandlerEntity entity = new BasicHandlerEntity(data, listener.getListenerMetadata().getModelType(), listener.getListenerMetadata().getModelHierarchyList());
            // The handler runs on the injected asyncExecutor, not on the executor held by the
            // listener.
            handlerUtils.executeHandlerEntryWithExecutor(asyncExecutor, handler, entity, eventHandlerName, listener.getOwner());
        } else {
            LOGGER.warn("Listener {}  skipped because owner plugin {} is not in Started state.", listener.getListenerName(), listener.getOwner());
        }
    }

}

/*
 * Runs the handler sequence configured for one map listener whenever a Hazelcast map entry event
 * arrives, but only while the plugin that owns the schema is started. init must be called before
 * any event is delivered, because executeHandlers reads the schema definition and the handler node
 * that init stores. The entry listener subclasses pass their events straight to executeHandlers.
 */
package com.valtarex.mtp.core.generic.service.support.map;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.utils.BasicHandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hazelcast.core.EntryEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class AbstractMapListenerHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMapListenerHandler.class);

	private ThreadPoolTaskExecutor executor;
	private PluginStateService pluginStateService;
	private HandlerUtils handlerUtils;
	private MetaDataDefinitionData mds;
	private JsonNode handler;
	private String eventHandlerName;

	public AbstractMapListenerHandler(ThreadPoolTaskExecutor executor, PluginStateService pluginStateService,
			HandlerUtils handlerUtils) {
		this.executor = executor;
		this.pluginStateService = pluginStateService;
		this.handlerUtils = handlerUtils;
	}

	public void init(String eventHandlerName, MetaDataDefinitionData mds) {
		this.mds = mds;
		this.eventHandlerName = eventHandlerName;
		
		// Jackson's path() returns a missing node rather than null when a key is absent, so
		// handler is never null, though it may be a missing node if no listener configuration
		// exists under eventHandlerName.
		this.handler = mds.getMergedSchema().path("serviceConfiguration")
				.path("listenerConfiguration").path(eventHandlerName)
				.path("handler");
	}

	protected void executeHandlers(EntryEvent<String, JsonNode> event) {
		// Only execute the handlers if plugin is started. Otherwise skip.
		if (pluginStateService.isPluginStarted(mds.getOwner())) {
			// A removed entry has no new value, so the old value is used instead.
			JsonNode data = (event.getValue() == null ? event.getOldValue() : event.getValue());
			if (data == null) {
				data = JsonUtil.createObjectNode();	
				((ObjectNode)data).put("_id", event.getKey());
			}
			// The model type and hierarchy come from the schema's model configuration, not from
			// the event.
			HandlerEntity entity = new BasicHandlerEntity(data, mds.getModelConfiguration().getModelType(), mds.getModelConfiguration().getModelHierarchy());
			handlerUtils.executeHandlerSequenceWithExecutor(executor, handler, entity, eventHandlerName, null);
		} else {
			LOGGER.warn("Listener handlers for schema {} skipped because owner plugin {} is not in Started state.",
					mds.getId(), mds.getOwner());
		}
	}
}

/*
 * Reports a Spring Boot health status from the operational state of every plugin package. For each
 * package it reads the name, gets the operational state and its localized form, and lists that
 * form with the name added as a JSON object. Any plugin not in STARTED makes the result DOWN, but
 * all plugins are still listed. An exception while building gives a bare DOWN with no details.
 */
package com.valtarex.mtp.core.health;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.module.plugin.PluginService;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.valtarex.mtp.core.module.plugin.model.OperationalState;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.stereotype.Component;

@Component
public class PluginsHealthIndicator implements HealthIndicator {

	private static final Logger LOGGER = LoggerFactory.getLogger(PluginsHealthIndicator.class);

	
	@Autowired
	PluginService pluginService;
	
	@Autowired
	private PluginStateService pluginStateService;
	
	@Override
	public Health health() {
		try {
			Health.Builder builder = Health.up();
			ArrayNode allplugins = JsonUtil.createArrayNode();

			List<JsonNode> plugins = pluginService.getPackages();
			for (JsonNode jsonNode : plugins) {
				
				// Each package JSON must have a "name" field; if it is missing, get returns null
				// and the exception is caught below as DOWN.
				String name = jsonNode.get("name").asText();
				
				OperationalState pluginState = pluginStateService.getPluginOperationalStateByName(name);
				
				// The localized state must serialize to a JSON object for this cast to succeed;
				// the name is then added to that object.
				ObjectNode pluginInfo = (ObjectNode)JsonUtil.toJsonNode(pluginStateService.getLocalizedOperationalState(pluginState));
				pluginInfo.set("name", new TextNode(name));
				allplugins.add(pluginInfo);
				
				// The loop keeps going after a failure so the details still cover every plugin.
				if (!pluginState.getState().equals(OperationalState.State.STARTED)) {
					builder = Health.down();
				}
			}

			return builder.withDetail("details", allplugins).build();

		} catch (Exception e) {
			LOGGER.error("Unable to build plugin health indicator, defaulting to DOWN.", e);
			return Health.down().build();
		}
	}
}

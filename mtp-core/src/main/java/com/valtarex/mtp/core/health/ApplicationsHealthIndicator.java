/*
 * Reports a Spring Boot health status for installed applications by checking whether each
 * application's plugin dependencies can be met. health() builds a name-keyed map of installed
 * plugin definitions once, then turns each application package from JSON into an
 * ApplicationDefinition. For each one, getFailingDependencies asks getPluginState about every
 * dependency and collects those with a non-empty state. An application with any failing dependency
 * is marked DOWN and makes the whole indicator DOWN. Any exception gives a bare DOWN with no
 * details.
 */
package com.valtarex.mtp.core.health;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.module.app.model.ApplicationDefinition;
import com.valtarex.mtp.core.module.app.support.ApplicationsManagement;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.valtarex.mtp.core.module.plugin.model.Dependency;
import com.valtarex.mtp.core.module.plugin.model.OperationalState;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.support.PluginManagement;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.github.zafarkhaja.semver.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.stereotype.Component;

@Component
public class ApplicationsHealthIndicator implements HealthIndicator {

	private static final String DOWN = "DOWN";
	private static final String UP = "UP";
	private static final String STATE = "state";
	private static final String UNSATISFIED_VERSION = "UNSATISFIED VERSION";
	private static final String MISSING = "MISSING";
	private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationsHealthIndicator.class);

	@Autowired
	PluginManagement pluginService;

	@Autowired
	ApplicationsManagement appsService;
	
	@Autowired
	private PluginStateService pluginStateService;
	
	@Override
	public Health health() {
		try {
			Health.Builder builder = Health.up();
			ArrayNode allapps = JsonUtil.createArrayNode();
			Map<String, PluginDefinition> plugins = getInstalledPlugins();
			// Starts true and can only turn false, so a single failing application is enough to
			// report DOWN for all.
			boolean overallAppState = true;

			List<JsonNode> apps = appsService.getPackages();
			for (JsonNode app : apps) {
				ObjectNode appInfo = JsonUtil.createObjectNode();
				ApplicationDefinition appDefinition = JsonUtil.toValueType(app, ApplicationDefinition.class);
				appInfo.set("appIdentifier", new TextNode(appDefinition.getAppIdentifier()));
				appInfo.set(STATE, new TextNode(UP));
				ArrayNode failingDependencies = getFailingDependencies(plugins, appDefinition.getDependencies());

				// An empty array means every dependency of this application passed all three
				// checks in getPluginState.
				if (failingDependencies.elements().hasNext()) {
					overallAppState = false;
					appInfo.set(STATE, new TextNode(DOWN));
					appInfo.set("failed dependencies", failingDependencies);
				}

				// Every application is listed, whether UP or DOWN, so the details show the full
				// set.
				allapps.add(appInfo);
			}

			if (!overallAppState) {
				builder = Health.down();
			}

			return builder.withDetail("details", allapps).build();

		} catch (Exception e) {
			LOGGER.error("Unable to build apps health indicator, defaulting to DOWN.", e);
			return Health.down().build();
		}
	}

	private ArrayNode getFailingDependencies(Map<String, PluginDefinition> plugins, List<Dependency> deps) {
		ArrayNode failingDependencies = JsonUtil.createArrayNode();
		
		for (Dependency dep : deps) {
			
			String state = getPluginState(plugins.get(dep.getName()), dep);
			
			// An empty string is the marker for a satisfied dependency; anything else is recorded
			// under the dependency's name.
			if (StringUtils.isNotEmpty(state)) {
				ObjectNode pluginInfo = JsonUtil.createObjectNode();
				pluginInfo.set("name", new TextNode(dep.getName()));
				pluginInfo.set(STATE, new TextNode(state));
				failingDependencies.add(pluginInfo);
			}
		}

		return failingDependencies;
	}


	/**
	 * Checks run in order and the first failure wins: MISSING, then the operational state name if
	 * not STARTED, then UNSATISFIED VERSION. For example, a plugin installed at 1.2.0 and STARTED,
	 * with a dependency on ">=2.0.0", fails only the semver check. The operational state is
	 * fetched before the null check, even for a plugin that is not installed.
	 */
	private String getPluginState(PluginDefinition installedPlugin, Dependency dep) {
		OperationalState pluginState = pluginStateService.getPluginOperationalStateByName(dep.getName());
		String state = "";
		
		if (installedPlugin == null) {
			state = MISSING;
		}
		else if (!pluginState.getState().equals(OperationalState.State.STARTED)){
			state = pluginState.getState().toString();
		}
		else if (!Version.valueOf(installedPlugin.getVersion()).satisfies(dep.getVersion())) {
			state = UNSATISFIED_VERSION;
		}
		return state;
	}

	/**
	 * Keys are plugin names; if two definitions share a name, HashMap.put keeps the later one.
	 */
	private Map<String, PluginDefinition> getInstalledPlugins() {
		Map<String, PluginDefinition> installedPlugins = new HashMap<>();
		pluginService.getPackageRepo().findAllDefinitions().forEach( (pd) ->{
			PluginDefinition definition = installedPlugins.put(pd.getName(), pd);
		});
		return installedPlugins;
	}
}

/*
 * Restarts a plugin by first stopping, depth first, every plugin whose dependencies list names it,
 * and then the plugin itself. Each stopped plugin is recorded in stop order, and they are started
 * again in reverse. For example, if B depends on A and C depends on B, restarting A stops C, then
 * B, then A, and then starts A, B and C in that order. If any stop throws, the exception
 * propagates and nothing is started.
 */
package com.valtarex.mtp.core.module.plugin.support.action.restart;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;

public class PluginRestartService {

    /**
     * Holds the plugins in the order they were stopped, so the dependents come first and the
     * requested plugin comes last.
     */
    private Deque<JsonNode> pluginChain = new ArrayDeque<JsonNode>();
    /**
     * Ids already stopped in this restart. In a diamond where D depends on both B and C, D is
     * stopped once via B and skipped when reached via C.
     */
    private Set<String> plugins = new HashSet<String>();
    private DomainService pluginService;

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginRestartService.class);
    private static final String PLUGIN_NAME_KEY = "name";
    private static final String DEPENDENCIES_NAME_FILTER = "dependencies.name";
    private static final String PLUGIN_STOP_ACTION = "stop";
    private static final String PLUGIN_START_ACTION = "start";

    public PluginRestartService(DomainService pluginService) {
        this.pluginService = pluginService;
    }

    public void restartPlugin(JsonNode plugin) {
        final String pluginName = plugin.path(PLUGIN_NAME_KEY).asText();
        LOGGER.info("Restarting plugin {}", pluginName);
        stopPlugin(plugin);
        // The descending iterator starts with the last plugin stopped, which is the requested one,
        // so each plugin starts only after the plugins it depends on.
        pluginChain.descendingIterator().forEachRemaining(this::startPlugin);
        LOGGER.info("Finished restarting plugin {}", pluginName);
    }

    private void stopPlugin(JsonNode plugin) {
        String id = plugin.path(pluginService.getIdProperty()).asText();
        final String pluginName = plugin.path(PLUGIN_NAME_KEY).asText();
        if (plugins.contains(id)) {
            LOGGER.debug("Plugin {} has already been shut down.  Ingoring...", pluginName);
            return;
        }

        LOGGER.debug("Stopping dependents for plugin: {}", pluginName);
        // Builds a MongoDB criteria document as a string that matches every plugin whose
        // dependencies array holds an entry with this name.
        String query = Criteria.where(DEPENDENCIES_NAME_FILTER).is(pluginName).getCriteriaObject().toString();
        Filter filter = new Filter();
        filter.setQuery(query);
        pluginService.forEach(filter, this::stopPlugin);

        LOGGER.debug("Stopping plugin {}", pluginName);
        pluginChain.add(plugin);
        // The id is marked only after all dependents have been stopped, just before this plugin's
        // own stop action.
        plugins.add(id);
        pluginService.executeAction(id, PLUGIN_STOP_ACTION, null);
    }

    private void startPlugin(JsonNode plugin) {
        String name = plugin.path(PLUGIN_NAME_KEY).asText();
        String id = plugin.path(pluginService.getIdProperty()).asText();
        LOGGER.debug("Starting plugin {}", name);
        pluginService.executeAction(id, PLUGIN_START_ACTION, null);
    }

}

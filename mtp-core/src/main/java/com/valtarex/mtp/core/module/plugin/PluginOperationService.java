/*
 * Declares operations to start and stop every plugin or a single plugin by id, and to enable or
 * disable a plugin that is passed in and returned as a JSON node.
 */
package com.valtarex.mtp.core.module.plugin;

import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.fasterxml.jackson.databind.JsonNode;

public interface PluginOperationService {

    void startAllPluginsLocal(InitProgressTracker tracker);

    void startAllPlugins();

    void stopAllPlugins(boolean skipCorePlugins);

    void stopAllPluginsLocal(boolean skipCorePlugins);

    void startPluginLocal(String pluginId);

	JsonNode enablePlugin(JsonNode plugin);

	JsonNode disablePlugin(JsonNode plugin);

    void stopPluginLocal(String pluginId, boolean unload, boolean force);
}

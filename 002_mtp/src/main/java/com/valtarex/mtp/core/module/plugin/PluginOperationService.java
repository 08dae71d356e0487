package com.valtarex.mtp.core.module.plugin;

import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Starts, stops, enables and disables plugins. enablePlugin and disablePlugin take plugin JSON and
 * return the result as JSON.
 */
public interface PluginOperationService {

    void startAllPluginsLocal(InitProgressTracker pInitProgressTracker);

    void startAllPlugins();

    void stopAllPlugins(boolean pStopForInstall);

    void stopAllPluginsLocal(boolean pStopForInstall);

    void startPluginLocal(String pPluginName);

	JsonNode enablePlugin(JsonNode pPluginJson);

	JsonNode disablePlugin(JsonNode pPluginJson);

    void stopPluginLocal(String pKey, boolean pStopForInstall, boolean pIsTheFirstPlugin);
}

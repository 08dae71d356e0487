package com.valtarex.mtp.core.module.plugin;

import com.valtarex.mtp.core.bundle.support.PackageService;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.fasterxml.jackson.databind.JsonNode;

public interface PluginService extends PackageService {

    /**
     * Updates the plugin identified by pluginId from raw bytes and returns the result as JSON.
     */
    JsonNode updatePlugin(String pluginId, byte[] pluginPackage);

	/**
	 * Installs a plugin from raw bytes and records which originator requested the installation.
	 */
	JsonNode addPlugin(byte[] pluginPackage, PluginDefinition.InstallationOriginator originator);
}

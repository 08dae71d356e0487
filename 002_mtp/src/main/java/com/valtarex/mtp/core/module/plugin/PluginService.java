package com.valtarex.mtp.core.module.plugin;

import com.valtarex.mtp.core.bundle.support.PackageService;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.fasterxml.jackson.databind.JsonNode;

public interface PluginService extends PackageService {

    /**
     * Updates the plugin identified by pPluginId from raw bytes and returns the result as JSON.
     */
    JsonNode updatePlugin(String pPluginId, byte[] pDataStream);

	/**
	 * Installs a plugin from raw bytes and records which originator requested the installation.
	 */
	JsonNode addPlugin(byte[] pDataStream, PluginDefinition.InstallationOriginator pUi);
}

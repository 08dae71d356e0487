/*
 * Installs or updates every file found in the plugins folder, one at a time, and records the
 * outcome for each on the shared definition. Each file goes through the same key lookup as
 * applications: it is added when no installed plugin matches and updated by record id when one
 * does. Failures are collected rather than thrown, so one bad plugin does not stop the others or
 * the chain.
 */
package com.valtarex.mtp.core.module.upgrade.support.chain;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.support.PluginManagement;
import com.valtarex.mtp.core.module.upgrade.model.UpgradeMetadataDefinition;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpgradePluginsService extends AbstractUpgradeManagerService {

    private static final Logger LOG = LoggerFactory.getLogger(UpgradePluginsService.class);

    @Autowired
    private PluginManagement pluginManagement;

    @Override
    void execute(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        String rootPluginsFolder = rootUpgradeFolder + "plugins/";

        // list returns null when the folder does not exist, so a missing plugins folder is handled
        // the same way as an empty one.
        String[] plugins = new File(rootPluginsFolder).list();

        if (plugins == null || plugins.length == 0) {
            // In that case the three plugin result lists on the definition are not set at all.
            return;
        }

        addPlugins(rootPluginsFolder, plugins, definition);
    }

    /**
     * Each entry's outcome goes into exactly one of three arrays: updated, warning or error.
     */
    private void addPlugins(String rootPluginsFolder, String[] plugins, UpgradeMetadataDefinition definition) {
        ArrayNode errorMessageArray = JsonUtil.createArrayNode();
        ArrayNode warningMessageArray = JsonUtil.createArrayNode();
        ArrayNode updatePluginsArray = JsonUtil.createArrayNode();

        // Every folder entry is treated as a plugin package; entries are handled in the order list
        // returns them, which is not guaranteed to be sorted.
        for (String plugin : plugins) {
            try {
                // A subdirectory here makes the read fail with an upgrade read error, which is
                // caught below and recorded as an error for that entry.
                addPlugin(readBytesFromFile(rootPluginsFolder + plugin));
                // A name is added to the updated list only after its add or update has returned
                // without throwing.
                updatePluginsArray.add(plugin);
            } catch (MtpCoreRuntimeException e) {
            	// This error code marks a plugin that is already up to date, so it is reported as
            	// a warning instead of an error.
            	if ("mtp.core.error.plugin.update.updated".equals(e.getProgrammaticErrorCode())) {
            		LOG.error("Plugin {} is already updated.", plugin, e);
                    ObjectNode warningMessageNode = JsonUtil.createObjectNode();
                    warningMessageNode.put("pluginName", plugin);
                    warningMessageNode.put("warningMessage", e.getMessage());

                    warningMessageArray.add(warningMessageNode);
            	} else {
	                LOG.error("Error load plugin {}.", plugin, e);
	                ObjectNode errorMessageNode = JsonUtil.createObjectNode();
	                errorMessageNode.put("pluginName", plugin);
	                errorMessageNode.put("errorMessage", e.getMessage());
	
	                errorMessageArray.add(errorMessageNode);
            	}
            }
        }

        // All three arrays are set even when empty, replacing any values the definition held
        // before.
        definition.setPluginErrorMessages(errorMessageArray);
        definition.setPluginWarningMessages(warningMessageArray);
        definition.setUpdatedPlugins(updatePluginsArray);
    }

    private void addPlugin(byte[] pluginZip) {
        PackageDefinition newPackageDef = pluginManagement.extractDefinition(pluginZip);
        JsonNode existingNode = pluginManagement.getPackageRepo().findDefinitionNodeByKey(newPackageDef.getKeyIdentifier(), newPackageDef.getKeyIdentifierValue());
        // Same decision as for applications: no installed plugin with this key means an add,
        // otherwise an update of the matching record.
        if(existingNode == null) {
            LOG.info("Could not find previous existing plugins. Will try an Add");
            pluginManagement.addPackage(pluginZip, false);
        } else {
            LOG.info("Found previous existing plugins. Will try an Update");
            PackageDefinition oldPackageDef = pluginManagement.getPackageRepo().createDefinition(existingNode);
            pluginManagement.updatePlugin(oldPackageDef.getRecordId(), pluginZip);
        }
    }
}

/*
 * Guards plugin deletion. It loads the stored definition named by the request's "_id" and checks
 * its classification's allowDelete rule. Unless the request context carries the
 * "ignoreClassificationRules" flag, a disallowed delete is rejected. Otherwise the node is handed
 * to the plugin service for removal.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.commons.request.RequestContext;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.PluginService;
import com.valtarex.mtp.core.module.plugin.model.PluginClassification;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.support.storage.PluginRepository;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("pluginApplicationEventHandler")
public class PluginApplicationEventHandler implements OnBeforeDelete {

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginApplicationEventHandler.class);

    @Autowired
    private PluginService pluginService;

    @Autowired
    private PluginRepository pluginRepository;

    @Autowired
    private PluginClassificationManager classificationManager;

    /**
     * we prevent plugin delete operation when the plugin classification does not allow it, unless the request
     * context flag to ignore classification rules is on.
     */
    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn) {
        // This fails when no plugin has the given id, so unknown ids never reach the
        // classification check.
        PluginDefinition def = pluginRepository.getPluginDefinitionByIdOrFail(dataIn.path("_id").asText());
        // An unknown classification name makes the lookup throw PLUGIN_INVALID_CLASSIFICATION,
        // which aborts the delete.
        PluginClassification pc = classificationManager.getPluginClassification(def.getClassification());
        if (!pc.getAllowDelete() && !RequestContext.isFlagOn("ignoreClassificationRules")) {
            throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_DELETE_NOT_ALLOWED, pc.getClassificationName());
        }

        LOGGER.info("deleting plugin: {}", dataIn);
        // The classification check runs first, so a rejected request leaves the plugin, its
        // schemas and its package untouched.
        pluginService.deletePackage(dataIn);
        // The input node is returned unchanged after the removal.
        return dataIn;
    }
}

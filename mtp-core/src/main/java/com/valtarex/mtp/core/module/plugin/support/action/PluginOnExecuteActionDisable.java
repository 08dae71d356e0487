/*
 * Disables a plugin, but first checks its stored classification. If the classification forbids
 * disabling, the request is refused unless the request carries the ignoreClassificationRules flag.
 * The definition is read from the repository by the input's _id, and its classification name is
 * resolved through the classification manager.
 */
package com.valtarex.mtp.core.module.plugin.support.action;

import com.valtarex.mtp.commons.request.RequestContext;
import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;
import com.valtarex.mtp.core.module.plugin.model.PluginClassification;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.support.PluginClassificationManager;
import com.valtarex.mtp.core.module.plugin.support.storage.PluginRepository;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("pluginOnExecuteActionDisable")
public class PluginOnExecuteActionDisable implements OnExecuteAction {

    @Autowired
    private PluginOperationService pluginService;

    @Autowired
    private PluginRepository pluginRepository;

    @Autowired
    private PluginClassificationManager classificationManager;

    @Override
    public JsonNode onExecuteAction(JsonNode dataIn) {

        PluginDefinition def = pluginRepository.getPluginDefinitionByIdOrFail(dataIn.path("_id").asText());

        PluginClassification pc = classificationManager.getPluginClassification(def.getClassification());
        // Both conditions must hold to throw. For example, with allowDisable false and the flag
        // off, the handler throws PLUGIN_DISABLE_NOT_ALLOWED with the classification name. With
        // the flag on, the same plugin is disabled anyway.
        if (!pc.getAllowDisable() && !RequestContext.isFlagOn("ignoreClassificationRules")) {
            throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_DISABLE_NOT_ALLOWED, pc.getClassificationName());
        }

        // Returns whatever disablePlugin produces, whereas the stop and start handlers return the
        // input unchanged.
        return pluginService.disablePlugin(dataIn);
    }
}

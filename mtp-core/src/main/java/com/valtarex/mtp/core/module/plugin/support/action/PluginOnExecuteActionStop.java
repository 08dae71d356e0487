/*
 * Stops a plugin across the cluster after checking that its classification allows stopping. The
 * check can be bypassed with the ignoreClassificationRules request flag. The definition is loaded
 * by the input's _id, and its classification decides whether the stop may go ahead before any task
 * is sent.
 */
package com.valtarex.mtp.core.module.plugin.support.action;

import com.valtarex.mtp.commons.request.RequestContext;
import com.valtarex.mtp.core.bundle.action.Action;
import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.model.PluginClassification;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.support.PluginClassificationManager;
import com.valtarex.mtp.core.module.plugin.support.storage.PluginRepository;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("pluginOnExecuteActionStop")
public class PluginOnExecuteActionStop implements OnExecuteAction {

    @Autowired
    private PluginDistributedExecutorService executor;

    @Autowired
    private PluginRepository pluginRepository;

    @Autowired
    private PluginClassificationManager classificationManager;

    @Override
    public JsonNode onExecuteAction(JsonNode dataIn) {

        PluginDefinition def = pluginRepository.getPluginDefinitionByIdOrFail(dataIn.path("_id").asText());

        PluginClassification pc = classificationManager.getPluginClassification(def.getClassification());
        // For example, with allowStop false and the flag off, the handler throws
        // PLUGIN_STOP_NOT_ALLOWED with the classification name, and nothing is sent to the
        // executor.
        if (!pc.getAllowStop() && !RequestContext.isFlagOn("ignoreClassificationRules")) {
            throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_STOP_NOT_ALLOWED, pc.getClassificationName());
        }

        // PluginActionTask maps PLUGIN_STOP to a local stop with the unload and force flags both
        // false.
        executor.executeOrException(dataIn, Action.PLUGIN_STOP);

        return dataIn;
    }
}

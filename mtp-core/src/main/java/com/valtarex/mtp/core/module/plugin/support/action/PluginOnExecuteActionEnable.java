/*
 * Enables a plugin by passing the input straight to the operation service and returning its
 * result. Unlike the disable and stop handlers, it does not check the plugin's classification or
 * any request flag.
 */
package com.valtarex.mtp.core.module.plugin.support.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("pluginOnExecuteActionEnable")
public class PluginOnExecuteActionEnable implements OnExecuteAction {

    @Autowired
    private PluginOperationService pluginService;

    @Override
    public JsonNode onExecuteAction(JsonNode dataIn) {
        return pluginService.enablePlugin(dataIn);
    }
}

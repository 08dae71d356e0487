/*
 * Starts a plugin by sending PLUGIN_START through the plugin distributed executor, whose tasks
 * call startPluginLocal. No classification check is made, and the input is returned unchanged once
 * executeOrException returns.
 */
package com.valtarex.mtp.core.module.plugin.support.action;

import com.valtarex.mtp.core.bundle.action.Action;
import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("pluginOnExecuteActionStart")
public class PluginOnExecuteActionStart implements OnExecuteAction {

    @Autowired
    PluginDistributedExecutorService executor;

    @Override
    public JsonNode onExecuteAction(JsonNode dataIn) {
        executor.executeOrException(dataIn, Action.PLUGIN_START);
        return dataIn;
    }
}

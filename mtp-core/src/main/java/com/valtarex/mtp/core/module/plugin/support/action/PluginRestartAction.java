/*
 * Restarts a plugin together with the plugins that depend on it. It loads the plugin record
 * through the generic domain service registered as "plugins" and passes it to a
 * PluginRestartService.
 */
package com.valtarex.mtp.core.module.plugin.support.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.plugin.support.action.restart.PluginRestartService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("pluginOnExecuteActionRestart")
public class PluginRestartAction implements OnExecuteAction {

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Override
    public JsonNode onExecuteAction(JsonNode dataIn) {
        DomainService pluginService = domainServiceFactory.get("plugins");

        // The id is read from the input using the service's own id property name, and the record
        // is fetched with a null second argument.
        JsonNode plugin = pluginService.getById(dataIn.path(pluginService.getIdProperty()).asText(), null);
        // A new instance is created for each call because the restart service keeps its stopped
        // chain and visited ids as fields. Reusing one would skip plugins it had already stopped.
        PluginRestartService service = new PluginRestartService(pluginService);
        service.restartPlugin(plugin);
        return dataIn;
    }
}

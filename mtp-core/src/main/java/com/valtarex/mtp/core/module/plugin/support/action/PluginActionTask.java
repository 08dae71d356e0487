/*
 * Wraps one plugin start or stop request as a task that can be serialized and run on a cluster
 * node, carrying the plugin id, the action, and the caller's correlation id and authentication.
 * Hazelcast's SpringAware marks the task for Spring injection after it is deserialized, which
 * supplies the PluginOperationService through the setter before execute runs.
 */
package com.valtarex.mtp.core.module.plugin.support.action;

import com.valtarex.mtp.core.bundle.action.Action;
import com.valtarex.mtp.core.common.executor.GenericTask;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;
import com.hazelcast.spring.context.SpringAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;

@SpringAware
public class PluginActionTask extends GenericTask {

    private static final Logger LOG = LoggerFactory.getLogger(PluginActionTask.class);

    private static final long serialVersionUID = 7615177005337861688L;
    private final Action action;
    private final String pluginId;

    /**
     * Transient because the service is not serialized with the task. It stays null until Spring
     * injects it on the node that runs the task.
     */
    private transient PluginOperationService pluginService;

    public PluginActionTask(String pluginId, Action action, String correlationId, Authentication authentication) {
        super(correlationId, authentication);
        this.action = action;
        this.pluginId = pluginId;
    }

    @Override
    public boolean execute() {
        LOG.debug("Execute action requested: {}", this);

        // Only the four plugin actions below reach the service and return true. Any other action
        // returns false without touching the service. The second flag is true for both unload
        // actions, and the third is true only for the force action.
        if (Action.PLUGIN_START.equals(action)) {
            pluginService.startPluginLocal(pluginId);

        } else if (Action.PLUGIN_STOP.equals(action)) {
            pluginService.stopPluginLocal(pluginId, false, false);

        } else if (Action.PLUGIN_STOP_AND_UNLOAD.equals(action)) {
            pluginService.stopPluginLocal(pluginId, true, false);

        } else if (Action.PLUGIN_STOP_UNLOAD_FORCE.equals(action)) {
            pluginService.stopPluginLocal(pluginId, true, true);

        } else {
            return false;
        }

        return true;
    }

    @Autowired
    public void setPluginOperationService(PluginOperationService pluginService) {
        this.pluginService = pluginService;
    }

    @Override
    public String toString() {
        // The super.toString() text is appended directly after the action, with no separator.
        return "PluginActionTask [pluginId=" + pluginId + ", action=" + action + super.toString() + " ]";
    }
}

package com.valtarex.mtp.core.module.plugin;

import com.valtarex.mtp.core.module.plugin.model.OperationalState;

/**
 * {@link PluginStateService} provides methods to get the current operational state of plugins.
 *
 */
public interface PluginStateService {

    /**
     * Gets the operational state for the specified plugin defined by <code>pluginId</code> param.
     *
     * @param pluginId the plugin id.
     * @return the operational state for the specified plugin.
     */
    OperationalState getPluginOperationalState(String pluginId);

    /**
     * Gets the operational state for the specified plugin defined by <code>pluginName</code> param.
     *
     * @param pluginName the plugin name.
     * @return the operational state for the specified plugin.
     */
    OperationalState getPluginOperationalStateByName(String pluginName);

    /**
     * Verifies if specified plugin was started.
     *
     * @param pluginId the plugin id.
     * @return <code>true</code> if plugin is started; otherwise, <code>false</code>.
     */
    boolean isPluginStarted(String pluginId);

    /**
     * Gets the localized operational state, translating the stop reason message.
     *
     * @param operationalState the operational state.
     * @return the localized operational state.
     */
    OperationalState getLocalizedOperationalState(OperationalState operationalState);

}

/*
 * Wraps an ApplicationDefinition as a PluginDefinition by forwarding each getter to it, so the
 * plugin id is the application's _id value and the plugin name is its appIdentifier.
 */
package com.valtarex.mtp.core.module.app.model;

import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;

public class AppPluginDefinition extends PluginDefinition {
    private final ApplicationDefinition appDefinition;
    
    public AppPluginDefinition(ApplicationDefinition appDefinition) {
        // Held by reference, so later changes to the definition show through; a null one makes
        // each forwarding getter throw.
        this.appDefinition = appDefinition;
    }

    @Override
    public String getPluginId() {
        return appDefinition.getAppDbId();
    }

    @Override
    public String getName() {
        return appDefinition.getAppIdentifier();
    }

    @Override
    public String getPackageName() {
        return appDefinition.getPackageName();
    }

    @Override
    public String getExplodedDirectory(String explodedLocation) {
        return appDefinition.getExplodedDirectory(explodedLocation);
    }

    @Override
    public String getConfigurationClass() {
        return appDefinition.getConfigurationClass();
    }

    // All applications count as core plugins.
    @Override
    public boolean isCore() {
        return true;
    }
}

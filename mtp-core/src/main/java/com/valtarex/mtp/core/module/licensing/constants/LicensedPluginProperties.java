/*
 * Names the licensed plugin entity and its plugin-name key, inheriting the feature-type and name
 * keys from the basic structure class.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class LicensedPluginProperties extends BasicLicensedStructureProperties {

    public static final String ENTITY_NAME = "LicensedPlugin";

    public static final String ATTR_PLUGIN_NAME = "pluginName";

    protected LicensedPluginProperties() {
        // constants class do not initialize
    }

}

package com.valtarex.mtp.model;

/**
 * Keys for the LicensedPlugin model. The plugin is identified under pluginName, not a plain name
 * key.
 */
public abstract class LicensedPluginProperties
{
    
    /**
     * The model entity name.
     */
    public static final String ENTITY_NAME = "LicensedPlugin";

    /**
     * The name of the plugin
     */
    public static final String PLUGIN_NAME = "pluginName";

   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected LicensedPluginProperties()
   {
   }
}

package com.valtarex.mtp.model;

/**
 * The entity name is "FeaturePluginClassificationProperties", and the class name adds the usual
 * "Properties" suffix to it, hence the doubled word.
 */
public abstract class FeaturePluginClassificationPropertiesProperties
{
    /**
     * Name of the model in the platform
     */
    public static final String ENTITY_NAME = "FeaturePluginClassificationProperties";
    
    /**
     * Each value is the literal stored field name.
     */
    public static final String HELP_URL = "helpUrl";
    public static final String MAIN = "main";
    public static final String NAME = "name";
    public static final String ROUTE = "route";

    /**
     * Invisible constructor to ensure no instance can be created.
     * This is because the class will always be subclasses.
     */
    protected FeaturePluginClassificationPropertiesProperties()
    {
    }
}

package com.valtarex.mtp.model;

/**
 * Defines a LicensedFeature
 *
 */
public abstract class LicensedFeatureProperties
{
    /**
     * The model entity name.
     */
     public static final String ENTITY_NAME = "LicensedFeature";
    
    /**
     * The feature name
     */
     public static final String NAME = "name";
    
    /**
     * The feature version
     */
     public static final String FEATURE_VERSION = "featureVersion";

    /**
     * Count of the licenses for this feature
     */
     public static final String COUNT = "count";

   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected LicensedFeatureProperties()
   {
   }
}

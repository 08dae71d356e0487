package com.valtarex.mtp.model;

/**
 * Defines a InternalLicensedFeature and the relationship with the BasicLicensedStructure.
 *
 */
public abstract class InternalLicensedFeatureProperties
{
    /**
     * The model entity name.
     */
    public static final String ENTITY_NAME = "InternalLicensedFeature";

   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected InternalLicensedFeatureProperties()
   {
   }
}

package com.valtarex.mtp.model;

/**
 * Defines a LicensedCapability and the relationship with the BasicLicensedStructure.
 *
 */
public abstract class LicensedCapabilityProperties
{
    /**
     * The model entity name.
     */
    public static final String ENTITY_NAME = "LicensedCapability";
    
    /**
     * The capability identifier
     */
    public static final String CAPABILITY_NAME = "capabilityName";

   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected LicensedCapabilityProperties()
   {
   }
}

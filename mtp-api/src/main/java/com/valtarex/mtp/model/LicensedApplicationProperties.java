package com.valtarex.mtp.model;

/**
 * Defines a LicensedApplication and the relationship with the BasicLicensedStructure.
 *
 */
public abstract class LicensedApplicationProperties
{
    /**
     * The model entity name.
     */
    public static final String ENTITY_NAME = "LicensedApplication";
    
    /**
     * The managed application identifier.
     */
    public static final String APPLICATION_IDENTIFIER = "applicationIdentifier";

   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected LicensedApplicationProperties()
   {
   }
}

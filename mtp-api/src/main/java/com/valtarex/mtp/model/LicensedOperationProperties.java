package com.valtarex.mtp.model;

/**
 * Defines a LicensedOperation and the relationship with the BasicLicensedStructure.
 *
 */
public abstract class LicensedOperationProperties
{
    /**
     * The model entity name.
     */
    public static final String ENTITY_NAME = "LicensedOperation";

    /**
     * The model
     */
    public static final String MODEL = "model";

   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected LicensedOperationProperties()
   {
   }
}

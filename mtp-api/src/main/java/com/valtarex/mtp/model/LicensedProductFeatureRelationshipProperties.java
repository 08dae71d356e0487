package com.valtarex.mtp.model;

/**
 * Defines a link between LicensedProduct and BasicLicensedStructure.
 *
 */
public abstract class LicensedProductFeatureRelationshipProperties
{
    /**
     * The model entity name.
     */
    public static final String ENTITY_NAME = "LicensedProductFeatureRelationship";

   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected LicensedProductFeatureRelationshipProperties()
   {
   }
}

package com.valtarex.mtp.model;

/**
 * Defines an ActionLicensedOperation and the relationship with the BasicLicensedStructure.
 *
 */
public abstract class ActionLicensedOperationProperties
{
    /**
     * The model entity name.
     */
    public static final String ENTITY_NAME = "ActionLicensedOperation";
    
    /**
     * The action name for this operation.
     */
    public static final String ACTION_NAME = "actionName";
    
   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected ActionLicensedOperationProperties()
   {
   }
}

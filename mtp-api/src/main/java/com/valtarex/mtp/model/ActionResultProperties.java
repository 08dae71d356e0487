package com.valtarex.mtp.model;

/**
 * The key is all lowercase, "actionsstatus", not camel case; lookups must use this exact string.
 */
public abstract class ActionResultProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "ActionResult";
   
   /**
    * Array of action status.
    */
   public static final String ACTIONSSTATUS = "actionsstatus";
   
   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected ActionResultProperties()
   {
   }
}

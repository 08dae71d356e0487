package com.valtarex.mtp.model;

/**
 * Defines an entity that represents an appmanager bundle.
 */
public abstract class AppManagerBundleProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "AppManagerBundle";

   /**
    * The reason why the bundle is in the resolved state.
    */
   public static final String RESOLVE_REASON = "resolveReason";
   
   /**
    * The state of the bundle.
    */
   public static final String STATE = "state";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected AppManagerBundleProperties()
   {
   }
}

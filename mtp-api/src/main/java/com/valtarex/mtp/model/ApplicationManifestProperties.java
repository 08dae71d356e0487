package com.valtarex.mtp.model;

/**
 * Defines an entity that represents the application manifest.
 */
public abstract class ApplicationManifestProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "ApplicationManifest";
   
   /**
    * Defines the applications resource info.
    */
   public static final String META = "meta";
   
   /**
    * Defines an array of resources the application requires when installed.
    */
   public static final String RESOURCES = "resources";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected ApplicationManifestProperties()
   {
   }
}

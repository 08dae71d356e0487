package com.valtarex.mtp.model;

/**
 * Defines an entity that represents the application manifest meta.
 */
public abstract class ApplicationManifestMetaProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "ApplicationManifestMeta";
   
   /**
    * Defines the applications resource checksum.
    */
   public static final String CHECKSUM = "checksum";
   
   /**
    * Defines the size of the applications resource.
    */
   public static final String SIZE = "size";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected ApplicationManifestMetaProperties()
   {
   }
}

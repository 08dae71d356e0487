package com.valtarex.mtp.model;

/**
 * Defines an entity that represents an appstore bundle.
 */
public abstract class AppStoreBundleProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "AppStoreBundle";

   /**
    * The location of the file on the file system
    */
   public static final String LOCATION = "location";

   /**
    * Whether it is acceptable to use this file when registering a bundle, after it's been explicitly downloaded
    */
   public static final String DOWNLOADABLE = "downloadable";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected AppStoreBundleProperties()
   {
   }
}

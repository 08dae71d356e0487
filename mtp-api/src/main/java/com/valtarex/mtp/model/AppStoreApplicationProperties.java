package com.valtarex.mtp.model;

/**
 * Defines an entity that represents an AppStore application.
 */
public abstract class AppStoreApplicationProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "AppStoreApplication";
   
   /**
    * The location of the application's bundle
    */
   public static final String BUNDLE = "bundle";
   
   /**
    * The ID of the application
    */
   public static final String ID = "id";
   
   /**
    * The application info
    */
   public static final String INFO = "info";
   
   /**
    * The location of the manifest
    */
   public static final String MANIFEST = "manifest";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected AppStoreApplicationProperties()
   {
   }
}

package com.valtarex.mtp.model;

/**
 * Defines an entity that represents an AppManager application.
 */
public abstract class AppManagerApplicationProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "AppManagerApplication";
   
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
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected AppManagerApplicationProperties()
   {
   }
}

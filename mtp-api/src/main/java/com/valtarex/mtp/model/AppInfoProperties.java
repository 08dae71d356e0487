package com.valtarex.mtp.model;

/**
 * Defines an entity that represents an application descriptor info.
 */
public abstract class AppInfoProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "AppInfo";
   
   /**
    * Specifies the default description for this application. This is the name or short description that will identify this application.
    */
   public static final String DESCRIPTION = "description";
   
   /**
    * Display name for this application.
    */
   public static final String DISPLAY_NAME = "displayName";
   
   /**
    * Specifies an array of icon objects for this application.
    */
   public static final String ICON = "icon";
   
   /**
    * Specifies the default language locale.
    */
   public static final String LANG = "lang";
   
   /**
    * Specifies the licensing agreement for this application.
    */
   public static final String LICENSE_AGREEMENT = "licenseAgreement";
   
   /**
    * Specifies the vendor's URL for the product page.
    */
   public static final String PRODUCT_URL = "productUrl";
   
   /**
    * Specifies the version number for this application.
    */
   public static final String PRODUCT_VERSION = "productVersion";
   
   /**
    * Specifies an array of screenshot objects for this application.
    */
   public static final String SCREENSHOTS = "screenshots";
   
   /**
    * Specifies the vendor's name.
    */
   public static final String VENDOR = "vendor";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected AppInfoProperties()
   {
   }
}

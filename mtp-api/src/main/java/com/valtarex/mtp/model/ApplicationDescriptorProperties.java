package com.valtarex.mtp.model;

/**
 * Defines an entity that represents the application descriptor.
 */
public abstract class ApplicationDescriptorProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "ApplicationDescriptor";
   
   /**
    * Specifies an object that contains the appID and the assetID.
    */
   public static final String APP_IDENTIFIER = "appIdentifier";
   
   /**
    * Specifies an array of objects that define the capabilities for this application.
    */
   public static final String CAPABILITIES = "capabilities";
   
   /**
    * Specifies an object that defines the roles, templates and actions for this application.
    */
   public static final String CGA_CONFIGURATION = "cgaConfiguration";
   
   /**
    * Specifies the default language locale.
    */
   public static final String DEFAULT_LOCALE = "defaultLocale";
   
   /**
    * Specifies an array of dependency objects for this application.
    */
   public static final String DEPENDENCIES = "dependencies";
   
   /**
    * Specifies the default description for this application. This is the name or short description that will identify this application.
    */
   public static final String DESCRIPTION = "description";
   
   /**
    * Display name for this application.
    */
   public static final String DISPLAY_NAME = "displayName";
   
   /**
    * Specifies the licensing agreement for this application.
    */
   public static final String LICENSE_AGREEMENT = "licenseAgreement";
   
   /**
    * Specifies the platform version number of this application.
    */
   public static final String PLATFORM_VERSION = "platformVersion";
   
   /**
    * Specifies the product version number for this application.
    */
   public static final String PRODUCT_VERSION = "productVersion";
   
   /**
    * Specifies an array of screenshot objects for this application.
    */
   public static final String SCREENSHOTS = "screenshots";
   
   /**
    * Contains the UI Configuration of the Application Descriptor.
    */
   public static final String UI_CONFIGURATION = "uiConfiguration";
   
   /**
    * Specifies the vendor's name.
    */
   public static final String VENDOR = "vendor";
   
   /**
    * Specifies a version number for this application for tracking purposes.
    */
   public static final String VERSION = "version";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected ApplicationDescriptorProperties()
   {
   }
   
   /**
    * Contains the UI Configuration of the Application Descriptor.
    */
   public static abstract class UIConfigurationProperties
   {
      /**
       * The URL to be displayed when the application launch icon is selected.
       */
      public static final String LANDING_PAGE = "landingPage";
      
      /**
       * Invisible constructor to ensure no instance can be created.
       * This is because the class will always be subclasses.
       */
      protected UIConfigurationProperties()
      {
      }
   }
}

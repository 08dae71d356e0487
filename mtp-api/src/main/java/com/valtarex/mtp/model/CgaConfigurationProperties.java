package com.valtarex.mtp.model;

/**
 * Defines an entity that represents the cga configuration values.
 */
public abstract class CgaConfigurationProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "CgaConfiguration";
   
   /**
    * The permissions to install with this CGA.
    */
   public static final String PERMISSIONS = "permissions";
   
   /**
    * The roles to define for this CGA application.
    */
   public static final String ROLES = "roles";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected CgaConfigurationProperties()
   {
   }
   
   /**
    * Contains properties that define a role.
    */
   public static abstract class DefinedRoleProperties
   {
      /**
       * Defines the permissions for the role.
       */
      public static final String PERMISSIONS = "permissions";
      
      /**
       * The role being defined.
       */
      public static final String ROLE = "role";
      
      /**
       * Invisible constructor to ensure no instance can be created.
       * This is because the class will always be subclasses.
       */
      protected DefinedRoleProperties()
      {
      }
   }
}

package com.valtarex.mtp.model;

/**
 * Defines an entity that represents an AuditTrailGridMapping.
 *
 */
public abstract class AuditTrailGridMappingProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "AuditTrailGridMapping";
   
   /**
    * Path
    */
   public static final String PATH = "path";
   
   /**
    * Type
    */
   public static final String TYPE = "type";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected AuditTrailGridMappingProperties()
   {
   }
}

package com.valtarex.mtp.model;

/**
 * Defines an entity that represents the directive values.
 */
public abstract class DirectiveProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "Directive";
   
   /**
    * The directive name.
    */
   public static final String NAME = "name";
   
   /**
    * The directive value.
    */
   public static final String VALUE = "value";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected DirectiveProperties()
   {
   }
}

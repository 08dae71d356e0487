package com.valtarex.mtp.model;

/**
 * Base keys for licensed features. featureType tells whether the feature under a given name is an
 * application or an operation.
 */
public abstract class BasicLicensedStructureProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "BasicLicensedStructure";
   
   /**
    * The name of a feature, such as an application or operation.
    */
   public static final String NAME = "name";
   
   /**
    * A property to distinguish whether this is an application or operation.
    */
   public static final String FEATURE_TYPE = "featureType";
   
   /**
    * Invisible constructor to ensure no instance can be created the class will always be subclasses.
    */
   protected BasicLicensedStructureProperties()
   {
   }
}

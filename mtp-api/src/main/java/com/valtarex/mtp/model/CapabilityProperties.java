package com.valtarex.mtp.model;

/**
 * Defines a capability entity and its respective Object Model graph
 */
public abstract class CapabilityProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "Capability";   
       
   /**
    * The programmatic name of the Capability.  
    */
   public static final String PROGRAMMATIC_NAME = "programmaticName";   
   
   /**
    * Indicates whether the associated feature is enabled 
    */
   public static final String ENABLED = "enabled";   
    
   
   //Enforce that the Capability Properties class can't be instantiated
   protected CapabilityProperties()
   {
   }
}

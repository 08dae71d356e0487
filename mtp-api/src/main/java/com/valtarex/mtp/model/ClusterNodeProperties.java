package com.valtarex.mtp.model;

/**
 * Key names for the ClusterNode model.
 */
public abstract class ClusterNodeProperties
{
   /**
    * The identity of the model in the platform
    */
   public static final String ENTITY_NAME = "ClusterNode";
   
   /**
    * Key for the node's port.
    */
   public static final String PORT = "port";
   
   /**
    * Constructor for ClusterNode does nothing but defeat
    * attempts to instantiate a class full of constants.
    */
   protected ClusterNodeProperties()
   {
   }
}

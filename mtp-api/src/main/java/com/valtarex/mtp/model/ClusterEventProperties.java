package com.valtarex.mtp.model;

/**
 * Key names for a cluster event. The protected constructor on an abstract class blocks direct use
 * but allows subclasses.
 */
public abstract class ClusterEventProperties
{

   /**
    * The identity of the model in the platform
    */
   public static final String ENTITY_NAME = "ClusterEvent";

   /**
    * The member associated with the cluster event
    */
   public static final String MEMBER = "member";

   /**
    * The cluster event type
    */
   public static final String EVENT_TYPE = "eventType";

   /**
    * Constructor for ClusterEvent does nothing but defeat
    * attempts to instantiate a class full of constants.
    */
   protected ClusterEventProperties()
   {
   }
}

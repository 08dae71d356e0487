package com.valtarex.mtp.model;

/**
 * Key names for a relationship record. The class is abstract with a protected constructor, so only
 * subclasses exist, and they inherit context, sourceId and targetId as they are.
 */
public abstract class AbstractRelationshipProperties
{
   /**
    * The model entity name should be used when defining a relationship.
    */
    public static final String ENTITY_NAME = "AbstractRelationship";
   
   /**
    * The context where the relationship is meaningful (e.g. the context identifier).
    */
    public static final String CONTEXT = "context";

   /**
    * The source entity id.
    */
    public static final String SOURCE_ID = "sourceId";

   /**
    * The target entity id.
    */
    public static final String TARGET_ID = "targetId";
    
   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected AbstractRelationshipProperties()
   {
   }
}

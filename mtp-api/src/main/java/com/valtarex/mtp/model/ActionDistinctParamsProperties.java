package com.valtarex.mtp.model;

/**
 * Defines the parameter data needed to perform an distinct operation.
 */
public abstract class ActionDistinctParamsProperties
{
    /**
     * Name of the model in the platform
     */
    public static final String ENTITY_NAME = "ActionDistinctParams";
    
    /**
     * The field that will be used to generate distinct.
     */
    public static final String FIELD = "field";
    
    /**
     * The query that will be used to generate distinct.
     */
    public static final String QUERY = "query";
    
   /**
    * Invisible constructor to ensure no instance can be created
    */
   protected ActionDistinctParamsProperties()
   {
   }
}

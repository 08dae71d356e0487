package com.valtarex.mtp.model;

/**
 * Defines the parameter data needed to perform an count operation.
 */
public abstract class ActionCountParamsProperties
{
    /**
     * Name of the model in the platform
     */
    public static final String ENTITY_NAME = "ActionCountParams";
    
    /**
     * The query that will be used to generate the count.
     */
    public static final String QUERY = "query";
    
   /**
    * Invisible constructor to ensure no instance can be created
    */
   protected ActionCountParamsProperties()
   {
   }
}

package com.valtarex.mtp.model;

/**
 * Defines the parameter data needed to perform an aggregate operation.
 */
public abstract class ActionAggregateParamsProperties
{
    /**
     * Name of the model in the platform
     */
    public static final String ENTITY_NAME = "ActionAggregateParams";
    
    /**
     * The pipeline that will be used to generate the aggregate result set.
     */
    public static final String PIPELINE = "pipeline";
    
   /**
    * Invisible constructor to ensure no instance can be created
    */
   protected ActionAggregateParamsProperties()
   {
   }
}

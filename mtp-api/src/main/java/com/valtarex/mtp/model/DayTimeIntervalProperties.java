package com.valtarex.mtp.model;

/**
 * Key names for the DayTimeInterval model.
 */
public abstract class DayTimeIntervalProperties
{
   /**
    * Name of the model in the platform.
    */
    public static final String ENTITY_NAME = "DayTimeInterval";

    /**
     * Included and excluded intervals are held under two separate keys.
     */
    public static final String INCLUDE_INTERVALS = "includeIntervals";
    
    public static final String EXCLUDE_INTERVALS = "excludeIntervals";
    
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected DayTimeIntervalProperties()
   {
   }
}

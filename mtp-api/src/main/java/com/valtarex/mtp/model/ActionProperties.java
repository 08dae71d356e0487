package com.valtarex.mtp.model;

/**
 * Key names for the Action model. Units differ between keys: delay and timeout are in seconds,
 * repeatInterval in milliseconds. For example, delay 30 means 30 seconds, but 30 seconds between
 * repeats is repeatInterval 30000. A delay or timeout of 0 means none, and a null
 * weekTimeConstraint means no time limit.
 */
public abstract class ActionProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "Action";
   
   /**
    * Whether the action is built in.
    */
   public static final String BUILT_IN = "builtIn";
   
   /**
    * Built in classification. 
    */
   public static final String CLASSIFICATION = "classification";
   
   /**
    * Amount of time, in seconds, that the action execution will be delayed (or 0 for no delay).
    */
   public static final String DELAY = "delay";
   
   /**
    * Display only built in classification used to categorize actions in the user interface.
    */
   public static final String DISPLAY_CLASSIFICATION = "displayClassification";
   
   /**
    * The interval, in milliseconds, to wait between invocations if this action is configured to run continuously (in the background).
    */
   public static final String REPEAT_INTERVAL = "repeatInterval";
   
   /**
    * Whether to run the action continuously in the background.
    */
   public static final String REPEAT = "repeat";
   
   /**
    * Amount of time, in seconds, complete the execution of the action (or 0 for no timeout) 
    */
   public static final String TIMEOUT = "timeout";
   
   /**
    * Name of the action
    */
   public static final String NAME = "name";
   
   /**
    * Description of the action.
    */
   public static final String DESCRIPTION = "description";
 
   /**
    * Time constraint for when the Action can be executed (null means there is no constraint).
    */
   public static final String WEEK_TIME_CONSTRAINT = "weekTimeConstraint";
   
   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected ActionProperties()
   {
   }
}

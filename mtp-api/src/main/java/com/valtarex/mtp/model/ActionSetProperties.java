package com.valtarex.mtp.model;

/**
 * Keys for an ActionSet. continueAfterFailure and executeSequentially are independent flags, and
 * each value must match the stored field name exactly.
 */
public abstract class ActionSetProperties
{
    /**
     * Name of the model in the platform
     */
    public static final String ENTITY_NAME = "ActionSet";
    
    /**
     * The actions to run in the set.
     */
    public static final String ACTIONS = "actions";
    
    /**
     * Whether to run all actions even if a non-fatal error occurs.
     */
    public static final String CONTINUE_AFTER_FAILURE = "continueAfterFailure";
    
    /**
     * Whether to run the actions sequentially - one at a time.
     */
    public static final String EXECUTE_SEQUENTIALLY = "executeSequentially";
    
   /**
    * Invisible constructor to ensure no instance can be created.
    */
   protected ActionSetProperties()
   {
   }
}

package com.valtarex.mtp.model;

/**
 * Key names for a password length rule. The minimum and maximum lengths are stored under separate
 * keys.
 */
public abstract class LengthPasswordRuleProperties
{
    /**
     * Name of the model in the platform.
     */
    public static final String ENTITY_NAME = "LengthPasswordRule";
    
    /**
     * The maximum length for this rule.
     */
    public static final String MAXIMUM_LENGTH = "maximumLength";
    
    /**
     * The minimum length for this rule.
     */
    public static final String MINIMUM_LENGTH = "minimumLength";
    
    /**
     * Invisible constructor to ensure no instance can be created.
     * This is because the class will always be subclasses.
     */
    protected LengthPasswordRuleProperties()
    {
    }
}

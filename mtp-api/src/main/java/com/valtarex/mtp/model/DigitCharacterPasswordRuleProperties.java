package com.valtarex.mtp.model;

/**
 * Declares only ENTITY_NAME; this rule adds no keys of its own.
 */
public abstract class DigitCharacterPasswordRuleProperties
{
    /**
     * Name of the model in the platform.
     */
    public static final String ENTITY_NAME = "DigitCharacterPasswordRule";
    
    /**
     * Invisible constructor to ensure no instance can be created.
     * This is because the class will always be subclasses.
     */
    protected DigitCharacterPasswordRuleProperties()
    {
    }
}

package com.valtarex.mtp.model;

/**
 * Key names for a password rule that needs a set count of characters, held under
 * numberOfCharacters.
 */
public abstract class CharacterPasswordRuleProperties
{
    /**
     * Name of the model in the platform.
     */
    public static final String ENTITY_NAME = "CharacterPasswordRule";
    
    /**
     * The number of characters that must be included in a password for this rule.
     */
    public static final String NUMBER_OF_CHARACTERS = "numberOfCharacters";
    
    /**
     * Invisible constructor to ensure no instance can be created.
     * This is because the class will always be subclasses.
     */
    protected CharacterPasswordRuleProperties()
    {
    }
}

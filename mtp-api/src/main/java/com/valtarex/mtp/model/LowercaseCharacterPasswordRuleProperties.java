/*
 * Holds only the LowercaseCharacterPasswordRule entity name and declares no property names.
 */
package com.valtarex.mtp.model;

public abstract class LowercaseCharacterPasswordRuleProperties
{
  public static final String ENTITY_NAME = "LowercaseCharacterPasswordRule";

  protected LowercaseCharacterPasswordRuleProperties()
  {
  }
}

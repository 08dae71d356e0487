/*
 * Holds only the PasswordRule entity name, with no property-name constants.
 */
package com.valtarex.mtp.model;

public abstract class PasswordRuleProperties
{
  public static final String ENTITY_NAME = "PasswordRule";

  protected PasswordRuleProperties()
  {
  }
}

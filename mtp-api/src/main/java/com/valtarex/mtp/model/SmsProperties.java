/*
 * Holds string constants for the Sms entity name and its to and text property names.
 */
package com.valtarex.mtp.model;

public abstract class SmsProperties
{
  public static final String ENTITY_NAME = "Sms";

  public static final String TO = "to";

  public static final String TEXT = "text";

  protected SmsProperties()
  {
  }
}

/*
 * Holds string constants for the SendSMSCommandParameter entity name and its contacts and message
 * property names.
 */
package com.valtarex.mtp.model;

public abstract class SendSMSCommandParameterProperties
{
  public static final String ENTITY_NAME = "SendSMSCommandParameter";

  public static final String CONTACTS = "contacts";

  public static final String MESSAGE = "message";

  protected SendSMSCommandParameterProperties()
  {
  }
}

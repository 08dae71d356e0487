/*
 * Holds string constants for the SendEmailCommandParameter entity name and its contacts, message
 * and placeholders property names. The first two have the same values as in
 * SendSMSCommandParameterProperties.
 */
package com.valtarex.mtp.model;

public abstract class SendEmailCommandParameterProperties
{
  public static final String ENTITY_NAME = "SendEmailCommandParameter";

  public static final String CONTACTS = "contacts";

  public static final String MESSAGE = "message";

  public static final String PLACEHOLDERS = "placeholders";

  protected SendEmailCommandParameterProperties()
  {
  }
}

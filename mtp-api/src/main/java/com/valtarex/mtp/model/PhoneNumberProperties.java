/*
 * Holds string constants for the PhoneNumber entity name and its type, value and smsNotification
 * property names.
 */
package com.valtarex.mtp.model;

public abstract class PhoneNumberProperties
{
  public static final String ENTITY_NAME = "PhoneNumber";

  public static final String TYPE = "type";

  public static final String VALUE = "value";

  public static final String SMS_NOTIFICATION = "smsNotification";

  protected PhoneNumberProperties()
  {
  }
}

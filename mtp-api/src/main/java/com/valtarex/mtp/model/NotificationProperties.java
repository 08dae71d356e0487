/*
 * Holds string constants for the Notification entity name and its three property names. MESSAGE
 * has the same value, "message", as in several other holders here.
 */
package com.valtarex.mtp.model;

public abstract class NotificationProperties
{
  public static final String ENTITY_NAME = "Notification";

  public static final String NOTIFICATION_TYPE = "notificationType";

  public static final String COMMENT = "comment";

  public static final String MESSAGE = "message";

  protected NotificationProperties()
  {
  }
}

/*
 * Holds string constants for the Time entity name and its hour and minute property names.
 */
package com.valtarex.mtp.model;

public abstract class TimeProperties
{
  public static final String ENTITY_NAME = "Time";

  public static final String HOUR = "hour";

  public static final String MINUTE = "minute";

  protected TimeProperties()
  {
  }
}

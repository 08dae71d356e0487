/*
 * Holds string constants for the TimeInterval entity name and its from and to property names.
 */
package com.valtarex.mtp.model;

public abstract class TimeIntervalProperties
{
  public static final String ENTITY_NAME = "TimeInterval";

  public static final String FROM = "from";

  public static final String TO = "to";

  protected TimeIntervalProperties()
  {
  }
}

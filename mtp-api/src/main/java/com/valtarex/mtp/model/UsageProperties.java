/*
 * Holds string constants for the Usage entity name and its single uiAreaName property name.
 */
package com.valtarex.mtp.model;

public abstract class UsageProperties
{
  public static final String ENTITY_NAME = "Usage";

  public static final String UI_AREA_NAME = "uiAreaName";

  protected UsageProperties()
  {
  }
}

/*
 * Holds string constants for the SystemConfiguration entity name and its one property name,
 * authentication.
 */
package com.valtarex.mtp.model;

public abstract class SystemConfigurationProperties
{
  public static final String ENTITY_NAME = "SystemConfiguration";

  public static final String AUTHENTICATION = "authentication";

  protected SystemConfigurationProperties()
  {
  }
}

/*
 * Holds string constants for the SmsProvider entity name and its servicePath and enabled property
 * names.
 */
package com.valtarex.mtp.model;

public abstract class SmsProviderProperties
{
  public static final String ENTITY_NAME = "SmsProvider";

  public static final String SERVICE_PATH = "servicePath";

  public static final String ENABLED = "enabled";

  protected SmsProviderProperties()
  {
  }
}

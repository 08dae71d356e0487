/*
 * Holds string constants for the ServiceCommandReturn entity name and its single responseBody
 * property name.
 */
package com.valtarex.mtp.model;

public abstract class ServiceCommandReturnProperties
{
  public static final String ENTITY_NAME = "ServiceCommandReturn";

  public static final String RESPONSE_BODY = "responseBody";

  protected ServiceCommandReturnProperties()
  {
  }
}

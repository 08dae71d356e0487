/*
 * Holds string constants for the Resource entity name and its capabilities and requirements
 * property names.
 */
package com.valtarex.mtp.model;

public abstract class ResourceProperties
{
  public static final String ENTITY_NAME = "Resource";

  public static final String CAPABILITIES = "capabilities";

  public static final String REQUIREMENTS = "requirements";

  protected ResourceProperties()
  {
  }
}

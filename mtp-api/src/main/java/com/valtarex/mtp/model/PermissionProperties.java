/*
 * Holds string constants for the Permission entity name and its name, programmaticName, category
 * and filter property names.
 */
package com.valtarex.mtp.model;

public abstract class PermissionProperties
{
  public static final String ENTITY_NAME = "Permission";

  public static final String NAME = "name";

  public static final String PROGRAMMATIC_NAME = "programmaticName";

  public static final String CATEGORY = "category";

  public static final String FILTER = "filter";

  protected PermissionProperties()
  {
  }
}

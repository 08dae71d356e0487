/*
 * Holds string constants for the Role entity name and its name, programmaticName, description and
 * category property names.
 */
package com.valtarex.mtp.model;

public abstract class RoleProperties
{
  public static final String ENTITY_NAME = "Role";

  public static final String NAME = "name";

  public static final String PROGRAMMATIC_NAME = "programmaticName";

  public static final String DESCRIPTION = "description";

  public static final String CATEGORY = "category";

  protected RoleProperties()
  {
  }
}

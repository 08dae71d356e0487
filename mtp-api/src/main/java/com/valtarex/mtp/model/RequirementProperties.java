/*
 * Holds string constants for the Requirement entity name and its namespace, directives and
 * attributes property names.
 */
package com.valtarex.mtp.model;

public abstract class RequirementProperties
{
  public static final String ENTITY_NAME = "Requirement";

  public static final String NAMESPACE = "namespace";

  public static final String DIRECTIVES = "directives";

  public static final String ATTRIBUTES = "attributes";

  protected RequirementProperties()
  {
  }
}

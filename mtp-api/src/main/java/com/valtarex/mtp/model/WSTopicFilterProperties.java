/*
 * Holds string constants for the WSTopicFilter entity name and its filterName and jsonPathFilter
 * property names.
 */
package com.valtarex.mtp.model;

public abstract class WSTopicFilterProperties
{
  public static final String ENTITY_NAME = "WSTopicFilter";

  public static final String FILTER_NAME = "filterName";

  public static final String JSON_PATH_FILTER = "jsonPathFilter";

  protected WSTopicFilterProperties()
  {
  }
}

/*
 * Holds string constants for the ServiceCommandParameter entity name and its timeToInclude and
 * fileLocation property names.
 */
package com.valtarex.mtp.model;

public abstract class ServiceCommandParameterProperties
{
  public static final String ENTITY_NAME = "ServiceCommandParameter";

  public static final String TIME_TO_INCLUDE = "timeToInclude";

  public static final String FILE_LOCATION = "fileLocation";

  protected ServiceCommandParameterProperties()
  {
  }
}

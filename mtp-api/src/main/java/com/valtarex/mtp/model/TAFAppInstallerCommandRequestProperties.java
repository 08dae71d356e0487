/*
 * Holds string constants for the TAFAppInstallerCommandRequest entity name and its applicationId,
 * applicationName and executionType property names. These values are the same as in the response
 * holder.
 */
package com.valtarex.mtp.model;

public abstract class TAFAppInstallerCommandRequestProperties
{
  public static final String ENTITY_NAME = "TAFAppInstallerCommandRequest";

  public static final String APPLICATION_ID = "applicationId";

  public static final String APPLICATION_NAME = "applicationName";

  public static final String EXECUTION_TYPE = "executionType";

  protected TAFAppInstallerCommandRequestProperties()
  {
  }
}

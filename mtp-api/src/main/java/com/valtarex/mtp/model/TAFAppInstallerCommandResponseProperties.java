/*
 * Holds string constants for the TAFAppInstallerCommandResponse entity name and six property
 * names. Three of them have the same values as in the request holder, and the others are result,
 * errorCode and failureReason.
 */
package com.valtarex.mtp.model;

public abstract class TAFAppInstallerCommandResponseProperties
{
  public static final String ENTITY_NAME = "TAFAppInstallerCommandResponse";

  public static final String APPLICATION_ID = "applicationId";

  public static final String APPLICATION_NAME = "applicationName";

  public static final String EXECUTION_TYPE = "executionType";

  public static final String RESULT = "result";

  public static final String ERROR_CODE = "errorCode";

  public static final String FAILURE_REASON = "failureReason";

  protected TAFAppInstallerCommandResponseProperties()
  {
  }
}

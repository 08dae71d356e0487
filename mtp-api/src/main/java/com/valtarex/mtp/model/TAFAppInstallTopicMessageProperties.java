/*
 * Holds string constants for the TAFAppInstallTopicMessage entity name and its nine property
 * names. applicationId, applicationName and executionType have the same values as in the installer
 * request and response holders, and errorCode matches the response holder.
 */
package com.valtarex.mtp.model;

public abstract class TAFAppInstallTopicMessageProperties
{
  public static final String ENTITY_NAME = "TAFAppInstallTopicMessage";

  public static final String APPLICATION_ID = "applicationId";

  public static final String APPLICATION_NAME = "applicationName";

  public static final String EXECUTION_TYPE = "executionType";

  public static final String STATE = "state";

  public static final String PROGRESS = "progress";

  public static final String INFO = "info";

  public static final String ERROR_CODE = "errorCode";

  /**
   * JOB_ID and SCHEDULED_JOB_ID are separate keys, "jobId" and "scheduledJobId".
   */
  public static final String JOB_ID = "jobId";

  public static final String SCHEDULED_JOB_ID = "scheduledJobId";

  protected TAFAppInstallTopicMessageProperties()
  {
  }
}

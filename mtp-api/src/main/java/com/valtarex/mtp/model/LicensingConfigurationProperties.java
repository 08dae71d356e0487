/*
 * Holds string constants for the LicensingConfiguration entity name and its four property names,
 * kept in one place as compile-time literals.
 */
package com.valtarex.mtp.model;

public abstract class LicensingConfigurationProperties
{
  public static final String ENTITY_NAME = "LicensingConfiguration";

  public static final String ACQUIRE_EXECUTION_TIME_OUT = "acquireExecutionTimeOut";

  public static final String GRACE_PERIOD = "gracePeriod";

  public static final String GRACE_QUANTITY_PERCENTAGE = "graceQuantityPercentage";

  public static final String OPERATIONAL_STATE = "operationalState";

  /**
   * The class is abstract with a protected constructor, so it has no direct instances.
   */
  protected LicensingConfigurationProperties()
  {
  }
}

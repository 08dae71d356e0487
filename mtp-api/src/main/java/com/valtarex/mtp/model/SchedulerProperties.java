/*
 * Holds string constants for the Scheduler entity name and its eleven property names.
 */
package com.valtarex.mtp.model;

public abstract class SchedulerProperties
{
  public static final String ENTITY_NAME = "Scheduler";

  public static final String NAME = "name";

  public static final String SCHEDULE = "schedule";

  public static final String COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";

  /**
   * STATE ("state") and ACTIVE ("active") are two different property names.
   */
  public static final String STATE = "state";

  public static final String TYPE = "type";

  public static final String PARAMETER_DATA = "parameterData";

  /**
   * MAX_EXECUTION_HISTORY ("maxExecutionHistory") and EXECUTION_HISTORY ("executionHistory") share
   * a suffix but are separate keys.
   */
  public static final String MAX_EXECUTION_HISTORY = "maxExecutionHistory";

  public static final String ACTIVE = "active";

  public static final String EXECUTION_CONTEXT = "executionContext";

  public static final String LAST_EXECUTION_ID = "lastExecutionId";

  public static final String EXECUTION_HISTORY = "executionHistory";

  protected SchedulerProperties()
  {
  }
}

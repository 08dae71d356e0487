package com.valtarex.mtp.core.module.scheduler;

/**
 * Field names and lookup keys shared by the scheduler code. The class only holds constants and
 * cannot be instantiated.
 */
public class SchedulerConstants {

    /*
     * Constants associated with the job instance data.
     */
    public static final String COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";
    public static final String NAME = "name";
    public static final String PARAMETER_DATA = "parameterData";
    public static final String EXECUTION_HISTORY = "executionHistory";
    public static final String MAX_EXECUTION_HISTORY = "maxExecutionHistory";
    public static final String LAST_EXECUTION_ID = "lastExecutionId";

    /*
     * Constants associated with the job schedule data.
     */
    public static final String TYPE = "type";
    public static final String SCHEDULE = "schedule";
    public static final String CRON_EXPRESSION = "cronExpression";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";

    /*
     * Constants associated with the job execution context data.
     */
    public static final String EXECUTION_CONTEXT = "executionContext";
    public static final String STATE = "state";
    public static final String ACTIVE = "active";

    /*
     * Constants associated with the job creation, update and deletion data.
     */
    public static final String JOB_SERVICE_KEY = "jobsService";
    public static final String SCHEDULED_JOBS_PATH = "scheduledjobs";
    public static final String AUTHENTICATION_SERVICE_KEY = "authenticationService";
    public static final String USER_DETAILS_ACCESSOR_KEY = "userDetailsAccessor";
    public static final String SCHEDULED_JOBS_DS_KEY = "scheduledJobsDS";
    /**
     * Same text as SCHEDULE, but a separate constant, so editing one does not change the other.
     */
    public static final String SCHEDULE_KEY = "schedule";
    public static final String COMMAND_UTILS_KEY = "commandUtils";

    /*
     * Constants associated with the Cron Expression component.
     */
    public static final String CRON_EXPRESSION_TIMEZONE_ID = "UTC";

    /*
     * Constants associated with the Job state values.
     */
    public static final String STATE_ENABLED = "enabled";
    /**
     * Job states are stored as these plain strings, so a stored state with any other spelling
     * matches neither value.
     */
    public static final String STATE_DISABLED = "disabled";

    /**
     * Every cluster member that coordinates through this name must use the same text, so changes
     * have to reach all members together.
     */
    public static final String SCHEDULER_LOCK_NAME = "hazelcastSchedulerLock";

    public static final String SCHEDULER_OWNER_KEY = "schedulerKey";

    public static final String EXECUTOR_NAME = "scheduleExecutor";

    /**
     * Private so no instance can be created.
     */
    private SchedulerConstants() {

    }
}

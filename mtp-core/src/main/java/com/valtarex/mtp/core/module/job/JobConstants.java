/*
 * Shared string keys and fixed values for job JSON documents: the field names that are read and
 * patched on a job, plus the values those fields take. JobManager only runs a job whose state
 * equals STATE_NEW. It then sets STATE_PENDING and records a final state taken from the per-member
 * futures. It raises status to STATUS_WARNING or STATUS_CRITICAL when a running job exceeds the
 * command's time limits.
 */
package com.valtarex.mtp.core.module.job;

/*
 *  Job constants
 */
public class JobConstants
{

    // prevent instantiation
    protected JobConstants()
    {
    }

    public static final String PATH = "jobs";

    /**
     * The text under this key is the job identifier, which is also used as the lock key and as the
     * key of the in-memory execution map.
     */
    public static final String ID = "_id";

    public static final String CMD_PROG_NAME = "commandProgrammaticName";

    public static final String RUN_MODE = "runMode";

    /**
     * With RUN_MODE_ASYNCH, executeFromRestRequest runs the job on a pooled thread and
     * determinePriority gives 4 instead of 10. Any other value, including a missing field, runs
     * the job synchronously.
     */
    public static final String RUN_MODE_SYNCH = "sync";

    public static final String RUN_MODE_ASYNCH = "async";

    public static final String PRIORITY = "priority";

    public static final String STATUS = "status";

    public static final String STATUS_OK = "OK";

    public static final String STATUS_WARNING = "Warning";

    public static final String STATUS_CRITICAL = "Critical";

    public static final String STATE = "state";

    public static final String STATE_NEW = "New";

    /**
     * Only in this state does a timed-out wait compare the elapsed time against the command's
     * limits.
     */
    public static final String STATE_RUNING = "Running";

    public static final String STATE_CANCELLED = "Cancelled";

    public static final String STATE_INTERRUPTED = "Interrupted";

    /**
     * If a cancellation is seen while the job is still Pending or New, it is recorded as
     * Cancelled; once the job is past those states it is recorded as Interrupted.
     */
    public static final String STATE_PENDING = "Pending";

    public static final String STATE_COMPLETED = "Completed";

    public static final String STATE_EXCEPTION = "Exception";

    public static final String EXE_DETAILS = "executionDetails";

    public static final String EXE_DETAILS_MULTI_NODE = "multiNode";

    /**
     * Lists the members that received the job; multiNode is true when this list has more than one
     * entry.
     */
    public static final String EXE_DETAILS_NODES = "executingNodes";

    public static final String RESULTS = "results";

    public static final String RESULTS_NODE_ID = "nodeIdentifier";

    public static final String RESULTS_OUTCOME = "outcome";

    public static final String RESULTS_OUTCOME_RETURNED = "returnedData";

    public static final String RESULTS_OUTCOME_ERRORS = "errors";

    public static final String RESULTS_PROGRESS = "progress";

    public static final String RESULTS_PROGRESS_INDICATOR = "indicator";

    public static final String RESULTS_PROGRESS_MSG = "message";

    public static final String RESULTS_ADDTL_DETAILS = "additionalDetails";

    public static final String PARAM_DATA = "parameterData";

    public static final String START_TIME = "startTime";

    public static final String END_TIME = "endTime";

    public static final String ACTIVE = "active";

    public static final String RUN_ON_CREATE = "runOnCreate";
    
    public static final String SCHEDULED_JOB_ID = "scheduledJobId";
    
    public static final String EXECUTION_CONTEXT = "runAsExecutionContext";
    
    public static final String PARENT_JOBS = "parentJobs";
    
}

package com.valtarex.mtp.core.module.job;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.common.executor.GenericExecutorService;
import com.valtarex.mtp.core.config.error.JsonErrorBuilder;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.command.CommandUtils;
import com.valtarex.mtp.core.util.HazelcastUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.hazelcast.core.Member;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs jobs on the cluster. It saves the job, checks that it is New, marks it Pending with a
 * priority and dispatches it to the members. It then waits on every member future and finally
 * records the end state, the end time and active=false.
 */
@Component
public class JobManager implements JobService
{
    
    private static final Logger LOG = LoggerFactory.getLogger(JobManager.class);

    @Autowired
    private CommandUtils commandUtils;

    @Autowired
    private JobExecutionConfiguration config;

    @Autowired
    private DistributedJobExecutor executor;

    /**
     * Cached pool with no upper bound. Each async job holds its own thread for the whole run,
     * because runJob blocks until every member future ends.
     */
    private Executor asyncExecutor = Executors.newCachedThreadPool();

    @Autowired
    private HazelcastUtils hazelcastUtils;

    @Autowired
    private JobUtils jobUtils;

    @Autowired
    private JsonErrorBuilder builder;

    @Autowired
    private DistributedLockService locker;

    @Autowired
    private GenericExecutorService genericExecutor;

    /**
     * Static and keyed by job id. A job is present only between dispatch and completeJob, which is
     * what isJobExecuting and getJobExecution report.
     */
    private static Map<String, JobExecution> executions = new ConcurrentHashMap<>();
    
    private JobExecution validateAndExecute(JsonNode jobToExecute)
    {
        // Saved or refreshed first, so validation sees the stored state and not the caller's copy.
        JsonNode job = this.jobUtils.saveOrRefreshJob(jobToExecute);

        validateJob(job);

        String commandName = job.path(JobConstants.CMD_PROG_NAME).asText();
        JsonNode cmd = this.commandUtils.getCommandByProgrammaticNameOrFail(commandName);

        return doExecuteJob(job.get(JobConstants.ID).asText(), job, cmd); // execute and return the
                                                                          // execution
    }

    public JobExecution getJobExecution(String jobId)
    {
        return executions.get(jobId);
    }

    private JobExecution doExecuteJob(String jobId, JsonNode jobToExecute, JsonNode cmd)
    {
        // lock job
        this.locker.lock(jobId);

        // The lock is held across the state change, the priority patch and the dispatch. The
        // finally block releases it even if dispatch throws.
        try
        {
            // need to set to pending state prior to executing the command
            jobUtils.setJobState(jobId, JobConstants.STATE_PENDING);

            JsonNode job = this.jobUtils.patchJob(jobId, JobConstants.PRIORITY,
                    IntNode.valueOf(determinePriority(cmd, jobToExecute)));

            // execute command on all specified nodes
            JobExecution execution = this.executor.executeJob(cmd, job);

            // Registered before per-node results are written, so the job already shows as
            // executing while they are populated.
            executions.put(jobId, execution);

            // populate execution and results
            job = populateExecutionDetailsAndResults(execution, jobId);

            return execution;
        } finally
        {
            locker.unlock(jobId);
        }
    }

    /**
     * This method executes validations on the job The job "state" has to be set to "New" in order
     * to ensure that the the job is not getting started
     * 
     * @param job the job
     */
    protected void validateJob(JsonNode job)
    {
        String state = job.path(JobConstants.STATE).asText();
        if (!JobConstants.STATE_NEW.equals(state))
        {
            throw new MtpCoreRuntimeException(MtpCoreError.JOB_EXECUTION_INVALID_STATE);
        }
    }

    /**
     * @param jobToExecute the job to be executed
     * @return the updated job
     */
    @Override
    public JsonNode executeJobSynchronously(JsonNode jobToExecute)
    {
        configJobForServiceExecution(jobToExecute, JobConstants.RUN_MODE_SYNCH);

        // runJob saves or refreshes again, so on this path the job is stored twice.
        return runJob(this.jobUtils.saveOrRefreshJob(jobToExecute));

    }

    private JsonNode runJob(JsonNode jobToExecute)
    {
        JsonNode job = this.jobUtils.saveOrRefreshJob(jobToExecute);

        String jobId = job.get(JobConstants.ID).asText();

        String state = JobConstants.STATE_COMPLETED;

        validateJob(job);

        try
        {
            // validate, execute and get back the execution
            JobExecution execution = validateAndExecute(job);
            job = execution.getJob();

            // wait till all executions are complete
            for (Entry<Member, Future<Boolean>> entry : execution.getFutures().entrySet())
            {
                String execState = waitOnMemberFuture(execution.getCmd(), jobId, job, entry);
                // Only the first member state other than Completed is kept. For example, members
                // ending Completed, Interrupted, Exception give Interrupted.
                if (state.equals(JobConstants.STATE_COMPLETED))
                {
                    // when state is completed, find out what the result is among queued executions
                    // (such as cancel)
                    state = execState;
                }
            }
        } catch (Exception e)
        {
            // for some reason we were not able to complete the job, this may be caused by some
            // unexpected error trying to execute the task
            LOG.error("Exception trying to execute job: " + job, e);

            // Set before rethrowing so the finally block records Exception. A job that is not New
            // is rejected before this try, so completeJob does not run for it.
            state = JobConstants.STATE_EXCEPTION;

            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.JOB_EXECUTION_RUN_ERROR);

        } finally
        {
            // mark job as complete
            job = completeJob(jobId, state);
        }

        return job;
    }

    private String waitOnMemberFuture(JsonNode cmd, String jobId, JsonNode job, Entry<Member, Future<Boolean>> entry)
    {
        // get execution node Id
        String memberId = this.hazelcastUtils.getMemberIdentifier(entry.getKey());

        String state = JobConstants.STATE_COMPLETED;

        Throwable error = null;

        // The defaults 15 and 5 apply when the field is missing or not numeric.
        try
        {
            // wait till this execution is complete
            int timedOutTimeSec = cmd.path("executionTimeout").asInt(15);
            int expectedCompletionTimeSec = cmd.path("expectedCompletionTime")
                    .asInt(5);
            timedWait(jobId, entry.getValue(), expectedCompletionTimeSec, timedOutTimeSec);
        } catch (Exception e)
        {
            // get the error and state of the job
            error = getError(e);
        }

        // Failed or not, every member still has its progress forced to 100 below.
        if (error != null)
        {
            // The stored job state is read after the wait fails. It decides between Cancelled and
            // Interrupted.
            state = getState(error, this.jobUtils.getJobState(jobId));

            // add the error to results
            LOG.error("Exception on future for member: " + memberId + " - job: " + job, error);
            this.jobUtils.addResultError(memberId, jobId, this.builder.build(error));

        }

        // ensure progress indicator is 100%
        this.jobUtils.setProgress(memberId, jobId, 100, "");

        return state;
    }

    private void timedWait(String jobId, Future<Boolean> future, int expectedCompletionTimeSec, int timedOutTimeSec)
            throws InterruptedException, ExecutionException
    {
        boolean waiting = true;
        while (waiting)
        {
            try
            {
                // Waits in slices of highPriorityMaxExecTime + 1 seconds. A timeout may set
                // Warning or Critical, but the loop ends only when the future completes or throws.
                future.get(this.config.getHighPriorityMaxExecTime() + 1L, TimeUnit.SECONDS);
                waiting = false;
            } catch (TimeoutException e)
            {
                LOG.debug("Timed out waiting for future of job", e);
                LOG.info("Timed out waiting for future of job: {} . Going to check if warning or critical.", jobId);
                // Seconds are converted to milliseconds here, e.g. 15 becomes 15000.
                handleTimedOutWait(jobId, expectedCompletionTimeSec * 1000L, timedOutTimeSec * 1000L);
            }
        }
    }

    private void handleTimedOutWait(String jobId, long expectedCompletionTimeMillis, long timedOutTimeMillis)
    {
        JsonNode job = this.jobUtils.findJob(jobId);
        String startTime = job.path(JobConstants.START_TIME).asText();
        String state = job.get(JobConstants.STATE).asText();
        // Only a Running job with a start time is judged. A New or Pending job never gets Warning
        // or Critical here, however long it waits.
        if (JobConstants.STATE_RUNING.equals(state) && StringUtils.isNotEmpty(startTime))
        {
            long started = this.builder.getUTCDateTimeAsLong(startTime);
            long now = System.currentTimeMillis();
            long runningTimeMillis = now - started;
            // Critical is checked first. With the defaults of 5 s expected and 15 s timeout, a job
            // running 20 s becomes Critical and is cancelled with interrupt, while one running 10
            // s only gets Warning.
            if (runningTimeMillis > timedOutTimeMillis)
            {
                // critical
                LOG.error("Setting to Critical, runingTime (ms): {}, greater than timeout time: {}", runningTimeMillis,
                        timedOutTimeMillis);
                this.jobUtils.patchJob(jobId, JobConstants.STATUS, TextNode.valueOf(JobConstants.STATUS_CRITICAL));
                cancelJob(jobId, true);
            } else if (runningTimeMillis > expectedCompletionTimeMillis)
            {
                // warning
                LOG.warn("Setting to Warning, runingTime (ms): {}, greater than expectedCompletionTime: {}",
                        runningTimeMillis, expectedCompletionTimeMillis);
                this.jobUtils.patchJob(jobId, JobConstants.STATUS, TextNode.valueOf(JobConstants.STATUS_WARNING));
            }
        }
    }

    /**
     * Unwraps one level. If the cause is a cancellation or an interrupt, that cause replaces the
     * wrapper so getState can classify it. Any other error is returned as it is, wrapper included.
     */
    private Throwable getError(Throwable error)
    {
        Throwable e = error;

        // if cancelled or interrupted, the error is created as prescribed in the java spec,
        // the cause is the actual exception
        if (isCancellation(e.getCause()))
        {
            e = (Exception) e.getCause();
        }

        return e;
    }

    /**
     * Maps a member failure to a job state: Cancelled if it was cancelled before running,
     * Interrupted if cancelled while running, otherwise Exception.
     */
    private String getState(Throwable error, String currentState)
    {
        String state;

        Throwable cause = error;

        // the state of the command reflects the reason why the task was stopped
        if (isCancellation(cause) && (JobConstants.STATE_PENDING.equals(currentState)
                || JobConstants.STATE_NEW.equals(currentState)))
        {
            // task was cancelled before going to running state
            state = JobConstants.STATE_CANCELLED;
        } else if (isCancellation(cause))
        {
            // task was interrupted while running
            state = JobConstants.STATE_INTERRUPTED;
        } else
        {
            // note: in this scenario, since some nodes may have completed execution there may be
            // confusion on working out the state
            // simply add an error and say it is an exception
            state = JobConstants.STATE_EXCEPTION;
        }

        return state;
    }

    /**
     * InterruptedException counts as cancellation, so an interrupted wait maps to Cancelled or
     * Interrupted, never Exception.
     */
    private boolean isCancellation(Throwable error)
    {
        // check if cancellation or internal execution error
        return error != null
                && (error instanceof CancellationException || error instanceof InterruptedException);
    }

    /**
     * Removal comes first, so isJobExecuting turns false before the stored state and end time are
     * written.
     */
    public JsonNode completeJob(String jobId, String state)
    {
        // update state and end time
        executions.remove(jobId);
        this.jobUtils.setJobState(jobId, state);
        this.jobUtils.patchJob(jobId, JobConstants.END_TIME, TextNode.valueOf(this.builder.getUTCDateTimeAsString(new Date())));
        this.jobUtils.patchJob(jobId, JobConstants.ACTIVE, BooleanNode.FALSE);

        // get job to return progress
        return this.jobUtils.findJob(jobId);
    }

    /**
     * @param jobToExecute the job to be executed
     * @return the saved job
     */
    @Override
    public JsonNode executeJobFireAndForget(JsonNode jobToExecute)
    {
        configJobForServiceExecution(jobToExecute, JobConstants.RUN_MODE_ASYNCH);

        JsonNode job = this.jobUtils.saveOrRefreshJob(jobToExecute);

        runJobInThread(job);

        return job;
    }

    /**
     * @return the job
     */
    public JsonNode executeFromRestRequest(JsonNode jobToExecute)
    {
        // The stored job is looked up, so the run mode comes from the stored copy and not from the
        // request.
        JsonNode job = this.jobUtils.findJob(jobToExecute);
        String runMode = job.path(JobConstants.RUN_MODE).asText();
        if (JobConstants.RUN_MODE_ASYNCH.equals(runMode))
        {
            // The job is returned as found, before any state change by the background run.
            runJobInThread(job);
        } else
        {
            job = runJob(job);
        }

        return job;
    }

    public CompletableFuture<JsonNode> executeJobAsynchronously(JsonNode jobToExecute)
    {
        configJobForServiceExecution(jobToExecute, JobConstants.RUN_MODE_ASYNCH);

        return runJobInThread(this.jobUtils.saveOrRefreshJob(jobToExecute));
    }

    /**
     * Changes the caller's node in place. The cast makes a non-object JSON node throw
     * ClassCastException.
     */
    private void configJobForServiceExecution(JsonNode jobToExecute, String runMode)
    {
        // when executed via service, job is always runtime. Hence runOnCreate is always false
        ObjectNode job = (ObjectNode) jobToExecute;
        job.set(JobConstants.RUN_ON_CREATE, BooleanNode.valueOf(false));
        job.set(JobConstants.RUN_MODE, TextNode.valueOf(runMode));
    }

    private CompletableFuture<JsonNode> runJobInThread(JsonNode job)
    {
        CompletableFuture<JsonNode> cf = CompletableFuture.supplyAsync(new Supplier<JsonNode>()
        {

            @Override
            public JsonNode get()
            {
                return runJob(job);
            }

        }, asyncExecutor);

        // handle cancellation
        cf.exceptionally(throwable ->
        {
            if (throwable instanceof CancellationException)
            {
                cancelJob(job.get(JobConstants.ID).asText(), true);
            }
            return null;
        });

        return cf;
    }

    /**
     * Determine on which execution pool to add the job to: High priority (with max execution time
     * bounds) or low priority. The currently accepted criteria is: HIGH - when job is executed
     * synchronously and the estimated command execution time is lower than the max bounds LOW -
     * otherwise.
     * 
     * @param cmd the command
     * @param job the job
     * @return the priority
     */
    protected Integer determinePriority(JsonNode cmd, JsonNode job)
    {
        // default priority
        Integer priority = 10;

        // get the run mode and expected completion time
        String runMode = job.path(JobConstants.RUN_MODE).asText();
        Long expectedCompTime = cmd.path("expectedCompletionTime").asLong();

        // A higher number means higher priority. Sync jobs get 10 when expectedCompletionTime is
        // at most highPriorityMaxExecTime. A missing field reads as 0, so a sync job with the
        // default bound of 5 gets 10.
        if (JobConstants.RUN_MODE_ASYNCH.equals(runMode)
                || this.config.getHighPriorityMaxExecTime() < expectedCompTime)
        {
            priority = 4;
        }

        return priority;
    }

    private JsonNode populateExecutionDetailsAndResults(JobExecution execution, String jobId)
    {
        // get the members and future for each execution
        Map<Member, Future<Boolean>> futures = execution.getFutures();

        // create a new list of execution nodes and results per node
        ArrayNode executingNodeIdentifiers = JsonUtil.createArrayNode();
        ArrayNode results = JsonUtil.createArrayNode();

        // iterate over all executions
        for (Entry<Member, Future<Boolean>> entry : futures.entrySet())
        {

            // add node identifier to execution list
            String memberId = this.hazelcastUtils.getMemberIdentifier(entry.getKey());
            executingNodeIdentifiers.add(memberId);

            // add item to results
            results.add(this.jobUtils.buildNodeResult(memberId));

        }

        // populate execution details and save into job
        ObjectNode executiondetails = JsonUtil.createObjectNode();
        // True only for more than one member. An empty futures map gives false and empty lists.
        executiondetails.set(JobConstants.EXE_DETAILS_MULTI_NODE, BooleanNode.valueOf(futures.size() > 1));
        executiondetails.set(JobConstants.EXE_DETAILS_NODES, executingNodeIdentifiers);
        JsonNode job = this.jobUtils.patchJob(jobId, JobConstants.EXE_DETAILS, executiondetails);

        // store results in job
        job = this.jobUtils.patchJob(jobId, JobConstants.RESULTS, results);

        return job;
    }

    public boolean cancelJob(String jobId, boolean interrup)
    {
        // Waits for DistributedCancelTask to finish. The result is true only when no errors come
        // back.
        List<String> errors = this.genericExecutor.<String>executeAndWait(new DistributedCancelTask(jobId, interrup));

        return errors.isEmpty();
    }

    @Override
    public JsonNode setProgress(String jobId, int progressIndicator, String progressMessage)
    {
        return this.jobUtils.setProgress(jobId, progressIndicator, progressMessage);
    }

    public JsonNode setResultAdditionalDetails(String jobId, ObjectNode data)
    {
        return this.jobUtils.setResultAdditionalDetails(jobId, data);
    }

    public boolean isJobExecuting(String jobId)
    {
        return executions.containsKey(jobId);
    }
    
}

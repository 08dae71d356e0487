/*
 * Cluster task that tries to cancel one job by ID on the member where it runs. Only jobId and the
 * interrupt flag are serialized. The transient JobManager and JobUtils are filled through the
 * @Autowired setters, which Hazelcast's SpringAware support calls after the task arrives. execute
 * uses three inputs: whether the job manager holds a live execution, the job's stored state, and
 * the interrupt flag. From these it cancels the execution's futures, marks a New job Cancelled, or
 * does nothing. It returns whether the cancellation went through.
 */
package com.valtarex.mtp.core.module.job;

import com.valtarex.mtp.core.common.executor.GenericTask;
import com.hazelcast.core.Member;
import com.hazelcast.spring.context.SpringAware;

import java.util.Map;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@SpringAware
public class DistributedCancelTask extends GenericTask {

    private static final long serialVersionUID = 3999271679963160337L;

    private static final Logger LOG = LoggerFactory.getLogger(DistributedCancelTask.class);
    private transient JobManager jobManager;
    private transient JobUtils jobUtils;
    private String jobId;
    /**
     * Passed to Future.cancel as mayInterruptIfRunning, and also decides whether a Running job may
     * be cancelled at all.
     */
    private boolean interrup;

    public DistributedCancelTask(String jobId, boolean interrup) {
        super();
        this.interrup = interrup;
        this.jobId = jobId;
    }

    @Override
    public boolean execute() {

        LOG.info("Will attempt to cancel job: {}", jobId);

        // Starts true, so a request that is ignored or that only marks a New job still reports
        // true.
        boolean cancelled = true;
        JobExecution execution = jobManager.getJobExecution(jobId);
        String currentState = jobUtils.getJobState(jobId);
        if (execution != null) {
            if (interrup) {
                LOG.info("Job {} is in execution. Since interruption was requested, will proceeed with cancellation.", jobId);
                cancelled = cancelFutures(cancelled, execution);
            } else {
                // Without interruption a Running job is left alone and false is returned; in any
                // other state its futures are cancelled without interrupting.
                if ("Running".equals(currentState)) {
                    LOG.info("Job {} is in execution and running. Since interruption was NOT requested, will not proceeed with cancellation.", jobId);
                    cancelled = false;
                } else {
                    LOG.info("Job {} is in execution and Not running, will not proceeed with cancellation.", jobId);
                    cancelled = cancelFutures(cancelled, execution);
                }
            }
        } else {
            // With no live execution, only a New job is changed, closed directly as Cancelled
            // through the job manager.
            if ("New".equals(jobUtils.getJobState(jobId))) {
                LOG.info("Job {} is still in the NEW state, will just set to cancelled.", jobId);
                jobManager.completeJob(jobId, "Cancelled");
            } else {
                LOG.info("Job {} is not executing and not new, will igonore cancel request.", jobId);
            }
        }

        return cancelled;
    }

    /**
     * The seed value starts the accumulator, and an empty futures map returns it unchanged. The
     * cancel call sits left of && so short-circuiting never skips a cancel.
     */
    private boolean cancelFutures(boolean cancelled, JobExecution execution) {
        boolean cancelDone = cancelled;
        for (Map.Entry<Member, Future<Boolean>> entry : execution.getFutures().entrySet()) {
            // Every future is cancelled; the result is false once any cancel returns false.
            cancelDone = entry.getValue().cancel(interrup) && cancelDone;
        }
        return cancelDone;
    }

    /**
     * Setter injection fills the transient fields once the deserialized task is wired on the
     * receiving member.
     */
    @Autowired
    public void setJobUtils(JobUtils jobUtils) {
        this.jobUtils = jobUtils;
    }

    @Autowired
    public void setJobManager(JobManager jobManager) {
        this.jobManager = jobManager;

    }
}

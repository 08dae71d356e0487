/*
 * Picks a Hazelcast executor for a job and submits a DistributedJobTask carrying only the job ID
 * to one or more cluster members, as the command's clusterSelector asks. executeJob first calls
 * determineExecutor: nested jobs go to the nested executor and all others are routed by priority.
 * It then calls submitJob to choose members by location and wraps the per-member futures in a
 * JobExecution together with the command and job. The SmartMemberSelector is built once in the
 * constructor and is reused for every submission. getStats reports the local statistics of all
 * three executors.
 */
package com.valtarex.mtp.core.module.job;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.config.CacheConfiguration;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.job.selector.ArgumentMemberSelector;
import com.valtarex.mtp.core.module.job.selector.RoundRobinBalancer;
import com.valtarex.mtp.core.module.job.selector.SmartMemberSelector;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hazelcast.core.IExecutorService;
import com.hazelcast.core.Member;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributedJobExecutor {

    /**
     * Largest allowed parentJobs count; one parent is accepted, and two or more are rejected.
     */
    private static final int MAX_NEXTED_LEVELS = 1;

    /**
     * A priority of 5 or more uses the high-priority executor; 4 or less uses the low-priority
     * one.
     */
    private static final int EXECUTOR_PRIORITY_THRESHOLD = 5;

    public static final String NESTED_JOBS_EXEC = "taf-nested-job-l1-executor";

    public static final String LOW_PRIORITY_EXEC = "taf-low-priority-executor";

    public static final String HIGH_PRIORITY_EXEC = "taf-high-priority-executor";

    private static final Logger LOG = LoggerFactory.getLogger(DistributedJobExecutor.class);

    private IExecutorService nestedJobsExecutorService;

    private IExecutorService lowPriorityExecutorService;

    private IExecutorService highPriorityExecutorService;

    private SmartMemberSelector selector;

    public DistributedJobExecutor(JobExecutionConfiguration jobConfig, IExecutorService lowPriorityExecutorService, IExecutorService highPriorityExecutorService,
            IExecutorService nestedJobsExecutorService) {
        this.lowPriorityExecutorService = lowPriorityExecutorService;
        this.highPriorityExecutorService = highPriorityExecutorService;
        this.nestedJobsExecutorService = nestedJobsExecutorService;
        // When round-robin balancing is configured, the balancer is given the Hazelcast instance
        // from CacheConfiguration and this class's simple name; otherwise the selector uses its
        // no-argument form.
        selector = jobConfig.isRoundRobinMemberSelectorBalancer()
                ? new SmartMemberSelector(new RoundRobinBalancer(CacheConfiguration.getHazelcastInstance(), DistributedJobExecutor.class.getSimpleName()))
                : new SmartMemberSelector();
    }

    public JobExecution executeJob(JsonNode cmd, JsonNode job) {
        IExecutorService executor = determineExecutor(job);
        // The job must carry "_id": get returns null for a missing field, and asText on it would
        // throw a NullPointerException.
        String jobId = job.get("_id").asText();
        DistributedJobTask task = new DistributedJobTask(jobId);
        // path never yields null, so a missing clusterSelector gives an empty location, which
        // reaches the default case and throws.
        String clusterLocation = cmd.path("clusterSelector").path("location").asText();
        JsonNode clusterArgSelector = cmd.path("clusterSelector").path("argumentSelector");
        // The futures are kept per member so that a later cancel can reach every submitted copy of
        // the task.
        Map<Member, Future<Boolean>> futures = submitJob(executor, task, clusterLocation, clusterArgSelector);
        JobExecution execution = new JobExecution(cmd, job, futures);
        LOG.debug("Completed submission of job {}", job);
        return execution;
    }

    private Map<Member, Future<Boolean>> submitJob(IExecutorService executor, DistributedJobTask task, String clusterLocation, JsonNode clusterArgSelector) {

        // A missing argumentSelector becomes null; a present value that is not a JSON array fails
        // this cast with a ClassCastException.
        ArrayNode argSelector = clusterArgSelector.isMissingNode() ? null : (ArrayNode) clusterArgSelector;
        Map<Member, Future<Boolean>> futures = new HashMap<>();
        Member anyMember;
        Member oneMember;
        Future<Boolean> anyFuture;
        Future<Boolean> oneFuture;

        switch (clusterLocation) {
        case "anyOne":
            // null means no argument filter, so the selector may pick any member.
            anyMember = selector.selectMember(null);
            anyFuture = executor.submitToMember(task, anyMember);
            futures.put(anyMember, anyFuture);
            break;
        case "all":
            // The executor's own map replaces the empty one and holds a future for each cluster
            // member.
            futures = executor.submitToAllMembers(task);
            break;
        case "selectOne":
            // Unlike selectedSet, only one member is chosen among those that match the argument
            // selector.
            oneMember = selector.selectMember(new ArgumentMemberSelector(argSelector));
            oneFuture = executor.submitToMember(task, oneMember);
            futures.put(oneMember, oneFuture);
            break;
        case "selectedSet":
            // Every member accepted by the argument selector receives the task.
            futures = executor.submitToMembers(task, new ArgumentMemberSelector(argSelector));
            break;
        default:
            // Nothing is submitted for an unknown or empty location.
            throw new MtpCoreRuntimeException(MtpCoreError.JOB_EXECUTION_INVALID_CLUSTER_SELECTOR);
        }
        return futures;
    }

    protected IExecutorService determineExecutor(JsonNode job) {
        JsonNode parents = job.get("parentJobs");
        // Worked cases: parentJobs ["a"] has size 1, which is within the limit, so the nested
        // executor is used. ["a","b"] has size 2 and throws. A missing or empty list falls through
        // to priority routing.
        if (parents != null && parents.size() > 0) {
            if (parents.size() <= MAX_NEXTED_LEVELS) {
                LOG.debug("Nested job. Going to use nested job executor");
                return nestedJobsExecutorService;
            }
            LOG.debug("Nested job. Exceeded amount of nested levels. Parents: {}", parents.size());
            throw new MtpCoreRuntimeException(MtpCoreError.JOB_EXECUTION_NESTED_LIMIT, MAX_NEXTED_LEVELS);
        }
        // A missing or non-numeric priority reads as 0, so such jobs go to the low-priority
        // executor.
        int priority = job.path("priority").asInt();
        LOG.debug("Going to determine executor based on priority: {}", priority);
        return priority >= EXECUTOR_PRIORITY_THRESHOLD ? highPriorityExecutorService : lowPriorityExecutorService;
    }

    /**
     * Each executor's local statistics are rendered to JSON text and parsed back into a node under
     * that executor's name; any IOException from parsing propagates to the caller.
     */
    public JsonNode getStats() throws IOException {
        ObjectNode stats = JsonUtil.createObjectNode();
        stats.set(HIGH_PRIORITY_EXEC, JsonUtil.toJsonNode(highPriorityExecutorService.getLocalExecutorStats().toJson().toString()));
        stats.set(LOW_PRIORITY_EXEC, JsonUtil.toJsonNode(lowPriorityExecutorService.getLocalExecutorStats().toJson().toString()));
        stats.set(NESTED_JOBS_EXEC, JsonUtil.toJsonNode(nestedJobsExecutorService.getLocalExecutorStats().toJson().toString()));
        return stats;
    }
}

package com.valtarex.mtp.core.job;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.CompletableFuture;

/**
 * The job service capable of reporting progress and execute job asynchronously. It uses underlying map for storage, so the clients can use it to get
 * the current job progress and correctly support distributed execution as it will relay the progress into shared cluster storage.
 */
public interface JobService {
    /**
     * Execute job synchronously.
     *
     * @param job
     *            the job
     * @return the job result node
     */
    public JsonNode executeJobSynchronously(JsonNode job);

    /**
     * Execute job fire an forget. The job description parameter is returned, as well as the status information.
     *
     * @param job
     *            the job
     * @return job status block with the job id and the node after command execution.
     */
    public JsonNode executeJobFireAndForget(JsonNode job);

    /**
     * Execute job asynchronously.
     *
     * @param job
     *            the job
     * @return the future result
     */
    public CompletableFuture<JsonNode> executeJobAsynchronously(JsonNode job);

    /**
     * Sets the job progression and message in the distributed map.
     *
     * @param jobId
     *            the job identifier
     * @param progress
     *            the current progress
     * @param progressMessage
     *            the progress message
     * @return the progress information node
     */
    public JsonNode setProgress(String jobId, int progress, String progressMessage);

    /**
     * Sets the job additional details, and sends it into distributed map.
     *
     * @param jobId
     *            the job identifier
     * @param resultAdditionalDetails
     *            the additional details to set into the scheduled job record, once the execution is finished
     * @return the progress information, or null if not set
     */
    public JsonNode setResultAdditionalDetails(String jobId, ObjectNode resultAdditionalDetails);

    /**
     * Cancel the job, if it is running.
     *
     * @param jobId
     *            resource identifier of the job to cancel
     * @param mayInterruptIfRunning
     *            <tt>true</tt> if the thread executing this task should be
     *            interrupted; otherwise, in-progress tasks are allowed to
     *            complete
     * @return true if the job is running and it can be cancelled, false otherwise
     */
    public boolean cancelJob(String jobId, boolean mayInterruptIfRunning);

    /**
     * Checks if job for specified id is executing currently.
     *
     * @param jobId
     *            job resource id
     * @return true if job is executing, false otherwise
     */
    public boolean isJobExecuting(String jobId);
}

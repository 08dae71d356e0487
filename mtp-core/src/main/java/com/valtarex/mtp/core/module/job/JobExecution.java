/*
 * Holds one dispatched job run: the command and job JSON it ran with, one future per cluster
 * member executing it, and the creation time in milliseconds. JobManager keeps it by job id while
 * the job runs.
 */
package com.valtarex.mtp.core.module.job;

import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.Member;

import java.util.Map;
import java.util.concurrent.Future;

public class JobExecution
{

    private JsonNode cmd;
    private JsonNode job;
    /**
     * The keys are the executing members. runJob waits on each future in entry-set order to derive
     * the final job state.
     */
    private Map<Member, Future<Boolean>> futures;
    private long startTime;

    public JobExecution(JsonNode cmd, JsonNode job, Map<Member, Future<Boolean>> futures)
    {
        super();
        this.cmd = cmd;// the command
        this.job = job; // the job

        this.futures = futures;
        this.startTime = System.currentTimeMillis();
    }

    /**
    * 
    * @return command
    */
    public JsonNode getCmd()
    {
        return cmd;
    }

    /**
     * 
     * @return JsonNode job
     */
    public JsonNode getJob()
    {
        return job;
    }

    /**
     * 
     * @return Map<Member, Future<Boolean>>
     */
    public Map<Member, Future<Boolean>> getFutures()
    {
        return futures;
    }

    /**
     * 
     * @return starttime
     */
    public long getStartTime()
    {
        return startTime;
    }

}

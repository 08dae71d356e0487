package com.valtarex.mtp.core.common.executor;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.hazelcast.core.IExecutorService;
import com.hazelcast.core.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Submits tasks to the distributed executor and collects per-member errors as strings.
 */
public class GenericExecutorService { //NOPMD

    public static final String MTP_DISTRIBUTED_EXECUTOR = "mtp-distributed-executor";
    private static final Logger LOG = LoggerFactory.getLogger(GenericExecutorService.class);
    private static long WAIT_TIMEOUT = 600;  //wait timeout, in seconds, unless overriden
    private static TimeUnit WAIT_TIMEOUT_UNIT = TimeUnit.SECONDS;
    private IExecutorService executorService;
    private MtpI18n i18n;

    public GenericExecutorService(IExecutorService executorService, MtpI18n i18n) {
        this.executorService = executorService;
        this.i18n = i18n;
    }

    /**
     * A null member lets the executor choose where the task runs; otherwise it runs only on that
     * member. Nothing waits for the result.
     */
    public void executeAsynch(Callable<Boolean> task, Member member) {
        if (member == null)
            executorService.submit(task);
        else
            executorService.submitToMember(task, member);
    }

    /**
     * Runs the task on every member and waits for each result. Returns one "host:port - message"
     * entry per member whose task returned false or threw. An empty list means every member
     * succeeded.
     */
    public List<String> executeAndWait(Callable<Boolean> task) {
        Map<Member, Future<Boolean>> result = executorService.submitToAllMembers(task);
        LOG.debug("Submitted task to all members: {}", task);
        List<String> errors = new ArrayList<>();
        for (Map.Entry<Member, Future<Boolean>> entry : result.entrySet()) {
            String host = entry.getKey().getSocketAddress().getHostString() + ":" + entry.getKey().getSocketAddress().getPort();
            String errorMessage = "";
            Boolean success = false;
            try {
                // Each member gets its own wait of up to 600 seconds, so the worst-case total wait
                // grows with the number of members.
                success = entry.getValue().get(WAIT_TIMEOUT, WAIT_TIMEOUT_UNIT);
            } catch (Exception e) { //this result did not succeed on remote node, this could be any kind of exception
                Throwable cause = e.getCause() == null ? e : e.getCause(); //if the distributed task failed, only the cause of the exception is of interest
                LOG.error("Exception on future for member {} for task {}", host, task);
                LOG.error("Exception :", cause);
                success = false;
                errorMessage = cause.getMessage(); //generic message will be used in case the exception is not kind of MtpRuntimeException
                if (cause instanceof MtpRuntimeException) { //if it's kind of MtpRuntimeException, then we can translate the error
                    errorMessage = i18n.getString(((MtpRuntimeException) cause).getProgrammaticErrorCode(),
                            ((MtpRuntimeException) cause).getLocalizationParameters());
                }
            }
            // A task that returns false without throwing is reported with an empty message after
            // the host.
            if (!success) {
                errors.add(host + " - " + errorMessage);
            }
        }
        LOG.debug("Completed task {} with {} errors", task, errors.size());
        return errors;
    }
}

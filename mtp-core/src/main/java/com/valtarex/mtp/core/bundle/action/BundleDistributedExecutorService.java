/*
 * Runs a plugin action as a single task through GenericExecutorService and returns the list of
 * error strings it yields. A subclass builds the task in createTask. Before that, execute captures
 * the caller's correlation id and Spring Security context so the task can reuse them wherever it
 * runs. executeOrException turns a non-empty error list into an MtpCoreRuntimeException carrying
 * the action's error code.
 */
package com.valtarex.mtp.core.bundle.action;

import com.valtarex.mtp.core.common.executor.GenericExecutorService;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.util.TaskCorrelation;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class BundleDistributedExecutorService {

    @Autowired
    private GenericExecutorService executorService;

    /**
     * Both values are read on the calling thread before the task is built, because they are bound
     * to that thread.
     */
    private List<String> execute(String appDbId, Action action) {
        String correlationId = TaskCorrelation.getId();
        SecurityContext ctx = SecurityContextHolder.getContext();
        Callable<Boolean> task = createTask(appDbId, action, correlationId, ctx);
        return executorService.executeAndWait(task);
    }

    public abstract Callable<Boolean> createTask(String appDbId, Action action, String correlationId, SecurityContext ctx);

    public List<String> execute(JsonNode dataIn, Action action) {
        // dataIn must contain an _id field; JsonNode.get returns null for a missing field, so
        // asText would then throw a NullPointerException.
        String pluginId = dataIn.get("_id").asText();
        return execute(pluginId, action);
    }

    public void executeOrException(JsonNode dataIn, Action action) {
        List<String> errors = execute(dataIn, action);
        // An empty error list means success; any entry at all fails the whole action.
        if (!errors.isEmpty()) {
            throw new MtpCoreRuntimeException(errors, action.getError());
        }
    }
}

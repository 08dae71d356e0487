package com.valtarex.mtp.core.module.actions.execution;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.CompletableFuture;

/**
 * Interface for executor used for action execution.
 *
 */
public interface ActionExecutor {
    /**
     * Executes action synchronously.
     *
     * @param actionName
     *            the name of the action to execute
     * @param input
     *            input node for the action
     * @return the output from the action
     */
    public JsonNode executeSynchronously(String actionName, JsonNode input);

    /**
     * Executes action asynchronously.
     *
     * @param actionName
     *            the name of the action to execute
     * @param input
     *            input node for the action
     * @return the future of job execution result
     */
    public CompletableFuture<JsonNode> executeAsynchronously(String actionName, JsonNode input);

    /**
     * Executes action in fire and forget mode.
     *
     * @param actionName
     *            the name of the action to execute
     * @param input
     *            input node for the action
     */
    public void executeFireAndForget(String actionName, JsonNode input);

    /**
     * Cancels running action.
     *
     * @param actionName
     *            the name of the action to execute
     * @param input
     *            input node for the action
     * @return true on successful cancellation or if process already not existing and thus already cancelled, false otherwise (e.g. process is already
     *         executed).
     */
    public boolean cancel(String actionName, JsonNode input);

    /**
     * Cancels running action using the defined hook instead of the process.
     *
     * @param actionName
     *            the name of the action to execute
     * @param input
     *            input node for the action
     * @return true on successful cancellation or if process already not existing and thus already cancelled, false otherwise (e.g. process is already
     *         executed).
     */
    public boolean cancelWithHook(String actionName, JsonNode input);

    /**
     * Cleans resources used by scheduler for specified action and/or parameters.
     *
     * @param actionName
     *            action name
     * @param input
     *            input parameters
     * @return true, if resources cleared, false otherwise.
     */
    public boolean clear(String actionName, JsonNode input);
}

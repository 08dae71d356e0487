/*
 * Carries one scheduled action run: the action and context JSON, an execution id, the ids of
 * parent and dependency runs, and counters for repeated runs. Repeat bookkeeping works as a cycle:
 * incrementRepeated bumps the count, stamps lastRepeatTime and calls the refresh hook, and
 * isRunOutRepeated compares the count to totalExecuteTimes. The persist, complete and refresh
 * hooks do nothing here, so subclasses can override them to store state. The dependency sets are
 * mutable, and their getters hand out the live sets.
 */
package com.valtarex.mtp.core.module.actions.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.lang3.StringUtils;

public class ActionTask implements Serializable {
    private static final long serialVersionUID = -6554648697352905840L;
    private JsonNode          action;
    private JsonNode          context;
    private String            executionId;
    /**
     * Both sets start empty so callers can add without a null check; setters may still replace
     * them with null, which addDependency and addAllDependencies repair.
     */
    private Set<String>       parentExecutionIds = Sets.newHashSet();
    private Set<String>       dependencies       = Sets.newHashSet();
    private boolean           continueIfDependencyFails;
    /**
     * Handle of a delayed scheduling, if one was set; this class only stores and returns it.
     */
    private ScheduledFuture<?> delayedFuture;
    // Repeating fields
    private int     totalExecuteTimes = 0;
    /**
     * Starts at -1 so the first incrementRepeated yields 0; with totalExecuteTimes 3 the count
     * goes 0, 1, 2, 3, and isRunOutRepeated first returns true at 3.
     */
    private int     repeated          = -1;
    /**
     * Set when the object is built and reset on each incrementRepeated, in milliseconds since the
     * epoch.
     */
    private long    lastRepeatTime    = System.currentTimeMillis();
    private boolean startedCancelHook = false;

    public ActionTask() {}

    public ActionTask(JsonNode action, JsonNode context, String executionId) {

        this.action = action;
        this.context = context;
        this.executionId = executionId;
    }

    public ActionTask(JsonNode action, JsonNode context, String executionId, Set<String> parentExecutionIds,
            Set<String> dependencies, boolean continueIfDependencyFails) {

        this.action = action;
        this.context = context;
        this.executionId = executionId;
        // Null sets become empty ones; a non-null set is kept as given, so the caller and this
        // task share it.
        this.parentExecutionIds = Optional.ofNullable(parentExecutionIds).orElseGet(Sets::newHashSet);
        this.dependencies = Optional.ofNullable(dependencies).orElseGet(Sets::newHashSet);
        this.continueIfDependencyFails = continueIfDependencyFails;
    }

    public JsonNode getAction() {

        return action;
    }

    public void setAction(JsonNode action) {

        this.action = action;
    }

    public JsonNode getContext() {

        return context;
    }

    public void setContext(JsonNode context) {

        this.context = context;
    }

    public String getExecutionId() {

        return executionId;
    }

    public void setExecutionId(String executionId) {

        this.executionId = executionId;
    }

    public void setTotalExecuteTimes(int totalExecuteTimes) {

        this.totalExecuteTimes = totalExecuteTimes;
    }

    public int getTotalExecuteTimes() {

        return totalExecuteTimes;
    }

    public void setRepeated(int repeated) {

        this.repeated = repeated;
    }

    public void incrementRepeated() {

        this.setRepeated(getRepeated() + 1);

        // Additional Actions
        refreshLastRepeatTime();
        // refresh runs after the new count and time are set, so an override sees the updated
        // state.
        refresh();
    }

    public boolean isRunOutRepeated() {

        return getRepeated() >= getTotalExecuteTimes();
    }

    public int getRepeated() {

        return repeated;
    }

    public void refreshLastRepeatTime() {

        this.lastRepeatTime = System.currentTimeMillis();
    }

    public long getLastRepeatTime() {

        return lastRepeatTime;
    }

    public Set<String> getParentExecutionIds() {

        return parentExecutionIds;
    }

    public void setParentExecutionIds(Set<String> parentExecutionIds) {

        this.parentExecutionIds = parentExecutionIds;
    }

    public Set<String> getDependencies() {

        return dependencies;
    }

    public void setDependencies(Set<String> dependencies) {

        this.dependencies = dependencies;
    }

    public void addDependency(String dependency) {

        // A task never depends on itself: a dependency equal to executionId is skipped, including
        // null when the id is also null.
        if (!StringUtils.equals(executionId, dependency)) {
            this.dependencies = Optional.ofNullable(this.dependencies).orElseGet(Sets::newHashSet);
            this.dependencies.add(dependency);
        }
    }

    public void addAllDependencies(Set<String> dependencies) {

        this.dependencies = Optional.ofNullable(this.dependencies).orElseGet(Sets::newHashSet);
        this.dependencies.addAll(dependencies);
        // Adding first and then removing executionId drops the self-reference even if the given
        // set holds it; the argument must not be null, since addAll would throw.
        this.dependencies.remove(executionId);
    }

    public boolean isContinueIfDependencyFails() {

        return continueIfDependencyFails;
    }

    public boolean isStartedCancelHook() {

        return startedCancelHook;
    }

    public void setStartedCancelHook(boolean startedCancelHook) {

        this.startedCancelHook = startedCancelHook;
    }

    public void setContinueIfDependencyFails(boolean continueIfDependencyFails) {

        this.continueIfDependencyFails = continueIfDependencyFails;
    }

    public ScheduledFuture<?> getDelayedFuture() {
        return delayedFuture;
    }

    public void setDelayedFuture(ScheduledFuture<?> delayedFuture) {
        this.delayedFuture = delayedFuture;
    }

    // Default do nothing
    public void persist() {}

    public void complete() {}

    public void refresh() {}

    @Override
    public String toString() {

        // Leaves out the action and context JSON and the repeat counters.
        return "ActionTask [executionId=" + executionId + ", parentExecutionIds=" + parentExecutionIds + ", dependencies=" + dependencies
                + ", continueIfDependencyFails=" + continueIfDependencyFails + "]";
    }

    /**
     * Three run states; nothing in this class reads or sets them.
     */
    public enum ExecutionStatus {
        AVAILABLE,
        EXECUTING,
        EXECUTED
    }
}

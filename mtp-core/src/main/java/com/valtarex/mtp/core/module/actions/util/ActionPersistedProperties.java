/*
 * Names the fields of a persisted action entry, which ActionPersistedTask creates once and then
 * patches as the task is scheduled, repeated and completed.
 */
package com.valtarex.mtp.core.module.actions.util;

/**
 * The Class ActionPersistedProperties.
 */
public class ActionPersistedProperties {

    public static final String PERSISTENT_ACTION_PATH = "actionspersisted";

    public static final String ENTRY_ID = "_id";

    public static final String ACTION_ID = "actionId";

    /**
     * Built by joining the _id of each context entry with "+", skipping entries without one; ids a
     * and b give "a+b".
     */
    public static final String CONTEXT_ID = "contextId";

    public static final String CONTEXT = "context";

    public static final String LAST_REPEAT_TIME = "lastRepeatTime";

    public static final String REPEATED = "repeated";

    public static final String EXECUTION_ID = "executionId";

    /**
     * Stored as an object whose CONTENT field holds the ids, as is DEPENDENCIES.
     */
    public static final String PARENT_EXECUTION_IDS = "parentExecutionIds";

    public static final String DEPENDENCIES = "dependencies";

    public static final String CONTINUE_IF_DEPENDENCY_FAILS = "continueIfDependencyFails";

    public static final String CONTENT = "content";

    /**
     * When true, completing the task deletes the entry instead of setting IS_ACTION_COMPLETED.
     */
    public static final String IS_STARTED_CANCEL_HOOK = "isStartedCancelHook";

    public static final String IS_ACTION_COMPLETED = "isActionCompleted";

    public static final String IS_CANCELED = "isCanceled";

    /**
     * Hidden constructor
     */
    protected ActionPersistedProperties() {
        // nothing to do
    }
}

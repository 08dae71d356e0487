package com.valtarex.mtp.core.module.actions.util;

import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.ACTION_ID;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.CONTENT;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.CONTEXT;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.CONTEXT_ID;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.CONTINUE_IF_DEPENDENCY_FAILS;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.DEPENDENCIES;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.ENTRY_ID;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.EXECUTION_ID;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.IS_ACTION_COMPLETED;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.IS_CANCELED;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.IS_STARTED_CANCEL_HOOK;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.LAST_REPEAT_TIME;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.PARENT_EXECUTION_IDS;
import static com.valtarex.mtp.core.module.actions.util.ActionPersistedProperties.REPEATED;
import static com.valtarex.mtp.core.module.actions.util.ActionProperties.ATTR_DELAY;
import static com.valtarex.mtp.core.module.actions.util.ActionProperties.ATTR_REPEAT;
import static com.valtarex.mtp.core.module.actions.util.ActionProperties.ATTR_REPEAT_INTERVAL;
import static com.valtarex.mtp.core.module.actions.util.ActionProperties.HAS_CANCEL_HOOK;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * The ActionPersistedTask is the representation of an action to be executed. Moreover, it has a
 * feature to be persisted. This class supports the restart and persistence feature.
 *
 */
public class ActionPersistedTask extends ActionTask {

    /**
     * A repeated count above this value means the action repeats. Writing it into "repeat"
     * disables repetition.
     */
    private static final int NO_REPEAT = -1;

    private DomainService actionPersistedService;
    /**
     * Null until persist() creates the entry; refresh, complete and updateAction need it to be
     * set.
     */
    private JsonNode actionPersistedNode;

    /**
     * Instantiates a new action persisted task.
     *
     * @param action the action object
     * @param context the context object
     * @param originPersistentActionNode the object retrieved from the repository
     * @param actionPersistedService the action persisted service
     */
    public ActionPersistedTask(final JsonNode action, final JsonNode context,
        final JsonNode originPersistentActionNode, final DomainService actionPersistedService) {

        // Initialize
        super(action, context, originPersistentActionNode.path(EXECUTION_ID).asText());

        // Set internal properties
        actionPersistedNode = originPersistentActionNode;
        // get the repository to interact with the database
        this.actionPersistedService = actionPersistedService;
        // Mark the cancel hook as started and store it right away
        setStartedCancelHook(true);
        // The repeat count is carried over from the stored entry; a missing value reads as 0.
        setRepeated(originPersistentActionNode.path(REPEATED).asInt());
        // Runs after setStartedCancelHook(true), so the stored flag is already true when patched.
        updateAction();
    }

    /**
     * Instantiates a new action persisted task.
     *
     * @param action the action object
     * @param context the context object
     * @param executionId the execution id
     * @param parentExecutionIds the parent execution ids
     * @param dependencies the dependencies ids
     * @param continueIfDependencyFails the continue if dependency fails parameter
     * @param actionPersistedService the action persisted service
     */
    public ActionPersistedTask(final JsonNode action, final JsonNode context,
        final String executionId, final Set<String> parentExecutionIds,
        final Set<String> dependencies, final boolean continueIfDependencyFails,
        final DomainService actionPersistedService) {

        // Initialize the super object
        super(action, context, executionId, parentExecutionIds, dependencies,
            continueIfDependencyFails);

        // Set internal properties
        this.actionPersistedService = actionPersistedService;

        // CreatePersistentAction
        persist();
    }

    /**
     * Instantiates a new action persisted task restored from a persisted action.
     *
     * @param action The action object
     * @param actionPersistedNode the persisted action
     * @param actionPersistedService the action persisted service
     */
    public ActionPersistedTask(final JsonNode action, final JsonNode actionPersistedNode,
        final DomainService actionPersistedService) {

        // Initialize the super object
        super(action, actionPersistedNode.path(CONTEXT), actionPersistedNode.path(EXECUTION_ID).asText());

        // Store it on memory
        this.actionPersistedNode = actionPersistedNode;
        // Both fields must be set before restore, which may patch the entry through them.
        this.actionPersistedService = actionPersistedService;

        // Restore feature
        restore(actionPersistedNode);
    }

    /**
     * Rebuilds the in-memory state from a stored entry: delay, cancel flag, repeat count, parent
     * ids and dependencies.
     */
    private void restore(final JsonNode persistentActionNode) {

        // do the checks and update the action in case it needs it
        updateStateAfterRestore(persistentActionNode);

        // This needs to be restored as well... If it has been started already, it will prevent to start it
        // again
        if (getAction().path(HAS_CANCEL_HOOK).asBoolean()) {
            // Only actions declaring hasCancelHook restore this flag. A missing stored flag reads
            // as false.
            setStartedCancelHook(
                persistentActionNode.path(IS_STARTED_CANCEL_HOOK).asBoolean(false));
        }

        setRepeated(persistentActionNode.path(REPEATED).asInt());

        // parentExecutionIds.content and dependencies.content must be arrays; a missing one fails
        // the cast.
        final ArrayNode parentExecutionIdsNode = (ArrayNode) persistentActionNode
            .path(PARENT_EXECUTION_IDS).path(CONTENT);
        final ArrayNode dependenciesNode =
            (ArrayNode) persistentActionNode.path(DEPENDENCIES).path(CONTENT);

        // Sets drop duplicate ids read from the stored arrays.
        final Set<String> parentExecutionIds = new HashSet<>();
        final Set<String> dependencies = new HashSet<>();

        for (JsonNode node : parentExecutionIdsNode) {
            parentExecutionIds.add(node.asText());
        }

        for (JsonNode node : dependenciesNode) {
            dependencies.add(node.asText());
        }

        setParentExecutionIds(parentExecutionIds);
        setDependencies(dependencies);
    }

    /**
     * Update action after restore.
     *
     * @param persistentActionNode the persisted action
     */
    private void updateStateAfterRestore(final JsonNode persistentActionNode) {

        // Get the action as an editable node
        final ObjectNode action = (ObjectNode) getAction();

        // The delay becomes the rest of the interval, clamped to [0, repeatInterval] seconds. With
        // an interval of 60 and a last run 45 s ago the delay is 15. At 90 s ago it is 0. With a
        // last run time in the future the delay is 60.
        final int repeatInterval = action.path(ATTR_REPEAT_INTERVAL).asInt();
        // A missing lastRepeatTime reads as 0, which makes the elapsed time huge and the delay 0.
        final long lastRepeatTime =
            persistentActionNode.path(LAST_REPEAT_TIME).asLong();
        // After the delay, an entry with repeated >= repeat gets repeat set to -1 and is marked
        // canceled in the database. For example, repeat 3 and repeated 3. A missing repeat reads
        // as 0.
        final int pastTime =
            (int) ((System.currentTimeMillis() - lastRepeatTime) / 1000L);

        // If it is possible to repeat, we need to adjust the delay
        if (persistentActionNode.path(REPEATED).asInt() > NO_REPEAT) {
            // compensate for the time that already passed since the last run
            int delayAfterRestart = repeatInterval - pastTime;

            // just to be sure that we are not rescheduling it to far from now...
            delayAfterRestart = Math.min(delayAfterRestart, repeatInterval);

            // Just to be sure that we are not coming up with a negative value
            delayAfterRestart = Math.max(delayAfterRestart, 0);

            // Change the action delay
            action.put(ATTR_DELAY, delayAfterRestart);
        }

        // All repetitions are done, so the action must not be scheduled again
        if (persistentActionNode.path(REPEATED).asInt() >= action.path(ATTR_REPEAT)
            .asInt()) {

            // Disable the repetition
            action.put(ATTR_REPEAT, NO_REPEAT);

            // Now mark it as canceled on the database so that it won't be added to the queue
            actionPersistedService.patchUpdate(actionPersistedNode.path(ENTRY_ID).asText(),
                JsonUtil.createObjectNode().put(IS_CANCELED, true));
        }

    }

    /**
     * This will do the update when the action has been scheduled.
     */
    private void updateAction() {

        // Only the cancel hook flag and the context are updated on the persisted node

        // Create a node
        final ObjectNode persistentActionNode = JsonUtil.createObjectNode();

        // This is very important, since we cannot have the action running a cancel hook more than once
        persistentActionNode.put(IS_STARTED_CANCEL_HOOK, isStartedCancelHook());

        // If the context changed, we need to keep the latest value
        persistentActionNode.set(CONTEXT, getContext());

        // Store data
        actionPersistedService.patchUpdate(actionPersistedNode.path(ENTRY_ID).asText(),
            persistentActionNode);
    }

    /**
     * Creates the stored entry only once; later calls do nothing while actionPersistedNode is set.
     */
    @Override
    public void persist() {

        // CreatePersistentAction
        if (null == actionPersistedNode) {

            // Create a node
            final ObjectNode persistentActionNode = JsonUtil.createObjectNode();

            // Serialize data that is necessary to the very basic understanding of this operation
            persistentActionNode.put(ACTION_ID, getAction().path(ENTRY_ID).asText());

            // Join the ids of the context objects
            final String contextId = StreamSupport
                .stream(Spliterators.spliterator(getContext().fields(), getContext().size(),
                    Spliterator.ORDERED), false)
                .map(entry -> entry.getValue().get(ENTRY_ID)).filter(Objects::nonNull)
                .map(JsonNode::asText).collect(Collectors.joining("+"));
            // Context entries without an "_id" are skipped.
            // {"device":{"_id":"d1"},"user":{"_id":"u7"}} gives "d1+u7".
            persistentActionNode.put(CONTEXT_ID, contextId);
            persistentActionNode.set(CONTEXT, getContext());
            persistentActionNode.put(LAST_REPEAT_TIME, getLastRepeatTime());
            persistentActionNode.put(REPEATED, getRepeated());
            persistentActionNode.put(EXECUTION_ID, getExecutionId());
            // The set is stored under "content", the key restore reads it back from.
            persistentActionNode.set(PARENT_EXECUTION_IDS,
                JsonUtil.createObjectNode().putPOJO(CONTENT, getParentExecutionIds()));
            persistentActionNode.set(DEPENDENCIES,
                JsonUtil.createObjectNode().putPOJO(CONTENT, getDependencies()));
            persistentActionNode.put(CONTINUE_IF_DEPENDENCY_FAILS, isContinueIfDependencyFails());
            persistentActionNode.put(IS_STARTED_CANCEL_HOOK, isStartedCancelHook());

            // this is just to help on tracking the status of each task
            persistentActionNode.put(IS_ACTION_COMPLETED, false);

            // Kept so that later patches and the delete can address the entry by its "_id".
            actionPersistedNode = actionPersistedService.create(persistentActionNode);
        }
    }

    /**
     * Patches only lastRepeatTime and repeated. The entry must exist already.
     */
    @Override
    public void refresh() {

        // Create a node
        final ObjectNode persistentActionNode = JsonUtil.createObjectNode();

        // LastRepeatTime works as a property to normalize the time that should pass before this run again
        persistentActionNode.put(LAST_REPEAT_TIME, getLastRepeatTime());
        persistentActionNode.put(REPEATED, getRepeated());

        // The coming time we should point to the object already created
        actionPersistedService.patchUpdate(actionPersistedNode.path(ENTRY_ID).asText(),
            persistentActionNode);
    }

    /**
     * An entry whose cancel hook was started is deleted. Any other entry is kept and flagged as
     * completed.
     */
    @Override
    public void complete() {

        if (!isStartedCancelHook()) {

            // Compose the patch parameter and run it. This is set as complete
            final ObjectNode persistentActionNode = JsonUtil.createObjectNode();
            persistentActionNode.put(IS_ACTION_COMPLETED, true);
            actionPersistedService.patchUpdate(actionPersistedNode.path(ENTRY_ID).asText(),
                persistentActionNode);
        } else {

            // Remove it completely from the database
            actionPersistedService.delete(actionPersistedNode.path(ENTRY_ID).asText());
        }

    }

}

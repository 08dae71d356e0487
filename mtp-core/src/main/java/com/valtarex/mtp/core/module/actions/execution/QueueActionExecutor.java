/*
 * Queues action tasks looked up through the Action domain service and runs them on pooled threads,
 * honouring each action's delay, repeat count and weekly time window. A consumer loop peeks the
 * shared deque, takes the first task whose dependency set is empty and hands it to
 * evaluateExecution, which starts an immediate, one-shot delayed or fixed-rate job. Scheduled
 * tasks are also kept in the delayed map by execution id. When a task finishes or fails, its
 * execution id is stripped from every queued task's dependencies under queueConsumptionLock, and
 * eligibleTaskAvailable is signalled so the consumer looks again. Cancel, clear and update paths
 * remove matching tasks from the queue and the delayed map, publish to the "action-canceled"
 * topic, and mark, delete or re-queue records in the "actionspersisted" service.
 */
package com.valtarex.mtp.core.module.actions.execution;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.actions.util.ActionPersistedTask;
import com.valtarex.mtp.core.module.actions.util.ActionTask;
import com.valtarex.mtp.core.module.actions.util.ActionUtil;
import com.valtarex.mtp.core.module.actions.util.ExtendedBlockingDeque;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;

public class QueueActionExecutor implements ActionExecutor {

  private static final Logger LOGGER = LoggerFactory.getLogger(QueueActionExecutor.class);

  /**
   * Audit event names: the first is raised before a task is scheduled, the second after each run,
   * and the third only when a cancel actually removed or stopped something.
   */
  private static final String ACTION_EXECUTION_STARTED_EVENT = "systemActionExecutionStarted";
  private static final String ACTION_EXECUTION_COMPLETED_EVENT = "systemActionExecutionCompleted";
  private static final String ACTION_EXECUTION_CANCEL_EVENT = "systemActionExecutionCanceled";

  private MetaDataDefinitionService metaDataDefinitionService;
  private DomainServiceFactory domainServiceFactory;
  /**
   * Both services are looked up lazily and cached; they stay null until a lookup succeeds, so a
   * failed lookup is tried again on the next call.
   */
  private DomainService actionDomainService;
  private DomainService topicDomainService;

  private AuditEventManager auditEventManager;

  private Collection<ActionTaskConsumer> actionTaskConsumers;

  /**
   * Shared by the consumer loop, the cancel paths and the action task consumers, which receive it
   * in accept and may add follow-up tasks; a task stays here until consumeQueue or a cancel
   * removes it.
   */
  private ExtendedBlockingDeque<ActionTask> executionQueue;
  /**
   * Tasks with a pending delayed or fixed-rate schedule, keyed by execution id; scheduler threads
   * remove entries while the cancel paths stream over the same map.
   */
  private Map<String, ActionTask> delayed;

  /**
   * Runs the immediate jobs built by createInTimeJob; idle threads end after 60 seconds.
   */
  private ExecutorService executor = new ThreadPoolExecutor(0, 10, 60L, TimeUnit.SECONDS,
      new LinkedBlockingDeque<Runnable>());

  /**
   * Runs the one-shot delayed and the fixed-rate schedules.
   */
  private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(0);

  /**
   * The consumer waits on this condition when every queued task still has dependencies;
   * removeDependencies signals it under the same lock each time dependencies are cleared.
   */
  private Lock queueConsumptionLock = new ReentrantLock();
  private Condition eligibleTaskAvailable = queueConsumptionLock.newCondition();

  /**
   * Every collaborator must be non-null, or requireNonNull throws NullPointerException; the
   * delayed map starts empty.
   */
  public QueueActionExecutor(MetaDataDefinitionService metaDataDefinitionService,
      DomainServiceFactory domainServiceFactory, AuditEventManager auditEventManager,
      Collection<ActionTaskConsumer> actionTaskConsumers,
      ExtendedBlockingDeque<ActionTask> executionQueue) {
    this.metaDataDefinitionService = Objects.requireNonNull(metaDataDefinitionService);
    this.domainServiceFactory = Objects.requireNonNull(domainServiceFactory);
    this.auditEventManager = Objects.requireNonNull(auditEventManager);
    this.actionTaskConsumers = Objects.requireNonNull(actionTaskConsumers);
    this.executionQueue = Objects.requireNonNull(executionQueue);
    this.delayed = Maps.newConcurrentMap();
  }

  /**
   * Tasks leave the deque only through consumeQueue, which this method starts on a new
   * single-thread executor; when that future completes, normally or with an error, the method
   * calls itself to start another consumer.
   */
  public void initializeQueueConsumer() {
    CompletableFuture<Void> future =
        CompletableFuture.runAsync(() -> consumeQueue(), Executors.newSingleThreadExecutor());
    future.whenCompleteAsync((result, error) -> initializeQueueConsumer());
  }

  /**
   * Both of these throw NotImplementedException; executeFireAndForget is the only entry point here
   * that queues work.
   */
  public JsonNode executeSynchronously(String actionId, JsonNode context) {
    throw new NotImplementedException(
        "This feature is not ready yet. Only working feature is 'executeFireAndForget'");
  }

  public CompletableFuture<JsonNode> executeAsynchronously(String actionId, JsonNode context) {
    throw new NotImplementedException(
        "This feature is not ready yet. Only working feature is 'executeFireAndForget'");
  }

  @Override
  public void executeFireAndForget(String actionId, JsonNode context) {
    DomainService actionDomainService = getActionDomainServiceOrFail();
    Optional.ofNullable(actionDomainService.getById(actionId, null))
        .ifPresent(action -> executionQueue.offer(new ActionTask(action, context,
            ActionUtil.createUniqueExecutionContextId(action, context))));
  }

  private void consumeQueue() {
    while (true) {
      try {
        // blockingPeek() does a blocking peek waiting for a task to come
        ActionTask task = executionQueue.blockingPeek();

        // The head is taken only when it has no dependencies; removeFirstOccurrence returns false
        // if a cancel removed the task after the peek, and then it is skipped.
        if (CollectionUtils.isEmpty(task.getDependencies())) {
          if (executionQueue.removeFirstOccurrence(task)) {
            evaluateExecution(task);
          }
        } else {
          // Find any task having no dependencies
          Optional<ActionTask> optional = executionQueue.stream()
              .filter(t -> CollectionUtils.isEmpty(t.getDependencies())).findFirst();
          if (optional.isPresent()) {
            task = optional.get();
            if (executionQueue.removeFirstOccurrence(task)) {
              evaluateExecution(task);
            }
          } else {

            // Locks the consumption until signalled that an action has completed.
            // Re-attempt the consumption after waiting for a specific coordinated interval.
            queueConsumptionLock.lock();
            try {
              eligibleTaskAvailable.await(15, TimeUnit.SECONDS);
            } finally {
              queueConsumptionLock.unlock();
            }
          }
        }
        // Becomes an infinite loop
      } catch (Exception e) {
      }
    }
  }

  /**
   * Missing delay or repeat fields read as 0. Tasks that already started a cancel hook run at
   * once; otherwise a negative repeat drops the task, a positive repeat wins over delay, and a
   * positive delay alone gives a one-shot job. For example delay 10 and repeat 3 give a fixed-rate
   * job whose first run is 10 seconds away.
   */
  void evaluateExecution(ActionTask actionTask) {

    raiseAuditEvent(ACTION_EXECUTION_STARTED_EVENT, actionTask.getAction(), actionTask.getContext());

    try {
      if (actionTask.isStartedCancelHook()) {
        createInTimeJob(actionTask);
      } else {
        int delay = actionTask.getAction().path("delay").asInt(0);
        int repeat = actionTask.getAction().path("repeat").asInt(0);

        // The dropped task still releases its dependents and is completed, so tasks waiting on it
        // become eligible.
        if (repeat < 0) {
          LOGGER.warn("Action task with execution id {} has a negative repeat and is not executed",
              actionTask.getExecutionId());
          removeDependency(actionTask.getExecutionId());
          actionTask.complete();
        } else if (repeat > 0) {
          createRepeatJob(actionTask);
        } else if (delay > 0) {
          createDelayJob(actionTask);
        } else {
          // If no delay and no repeat then it's fire and forget
          createInTimeJob(actionTask);
        }
      }
    } catch (RuntimeException e) {
      // A scheduling failure is handled like a dropped task: dependents are released and the task
      // is completed.
      LOGGER.error("Unable to schedule action task with execution id {}",
          actionTask.getExecutionId(), e);
      removeDependency(actionTask.getExecutionId());
      actionTask.complete();
    }
  }

  /**
   * The first run comes after delay seconds and further runs every repeatInterval seconds; with
   * delay 5 and interval 60 the runs start at 5, 65, 125 seconds. A missing or zero repeatInterval
   * makes scheduleAtFixedRate throw IllegalArgumentException, which evaluateExecution catches.
   */
  private void createRepeatJob(ActionTask actionTask) {
    int delay = actionTask.getAction().path("delay").asInt(0);
    int repeat = actionTask.getAction().path("repeat").asInt(0);
    int repeatInterval = actionTask.getAction().path("repeatInterval").asInt(0);

    LOGGER.info(
        "Execution of action task with execution id {} for action with name {} is repeated to start {} seconds from now",
        actionTask.getExecutionId(), actionTask.getAction().path("name").asText(), delay);

    actionTask.setTotalExecuteTimes(repeat);

    // Holding the task's monitor makes sure the future is set and the task is in delayed before
    // fixedRateExecution, which locks the same monitor, can check the repeat count; with delay 0
    // the first run may start at once.
    synchronized (actionTask) {
      ScheduledFuture<?> schedule = scheduledExecutorService.scheduleAtFixedRate(
          () -> fixedRateExecution(actionTask), delay, repeatInterval, TimeUnit.SECONDS);
      actionTask.setDelayedFuture(schedule);

      delayed.put(actionTask.getExecutionId(), actionTask);
    }
  }

  /**
   * One-shot variant: the task stays in delayed until delayedExecution removes it or a cancel
   * does.
   */
  private void createDelayJob(ActionTask actionTask) {
    int delay = actionTask.getAction().path("delay").asInt(0);

    LOGGER.info(
        "Execution of action task with execution id {} for action with name {} is delayed to start {} seconds from now",
        actionTask.getExecutionId(), actionTask.getAction().path("name").asText(), delay);

    ScheduledFuture<?> schedule = scheduledExecutorService.schedule(() -> {
      delayedExecution(actionTask);
    }, delay, TimeUnit.SECONDS);
    actionTask.setDelayedFuture(schedule);

    delayed.put(actionTask.getExecutionId(), actionTask);
  }

  private void createInTimeJob(ActionTask actionTask) {
    // Completion is marked only after execution returns; tasks that started a cancel hook do not
    // add to their repeat counter.
    CompletableFuture.runAsync(() -> {
      // Only increment the repeats
      // if execution hasnt' started cancel hook
      if (!actionTask.isStartedCancelHook()) {
        actionTask.incrementRepeated();
      }

      execution(actionTask);

      actionTask.complete();
    }, executor);
  }

  /**
   * The finally block removes the task from delayed and completes it even when execution throws.
   */
  void delayedExecution(ActionTask actionTask) {
    try {
      actionTask.incrementRepeated();

      execution(actionTask);
    } finally {
      delayed.remove(actionTask.getExecutionId());
      actionTask.complete();
    }
  }

  /**
   * Each tick counts one run. Once isRunOutRepeated reports true, the task is removed, completed
   * and its schedule cancelled without interrupting, all under the task's monitor shared with
   * createRepeatJob.
   */
  void fixedRateExecution(ActionTask actionTask) {
    try {
      actionTask.incrementRepeated();

      execution(actionTask);
    } finally {
      synchronized (actionTask) {
        if (actionTask.isRunOutRepeated()) {
          delayed.remove(actionTask.getExecutionId());
          actionTask.complete();
          actionTask.getDelayedFuture().cancel(false);
        }
      }
    }
  }

  /**
   * When the weekly window blocks the current time no consumer runs, yet dependents are still
   * released and the completed event raised. Otherwise every consumer whose test accepts the task
   * receives it with the shared queue. On failure, queued direct dependents are purged unless they
   * allow continuing after a failed dependency.
   */
  void execution(ActionTask actionTask) {
    JsonNode action = actionTask.getAction();

    try {
      if (!isWeeklyTimeConstraintApply(action)) {
        LOGGER.info("Executing action task with execution id {} for action with name {}",
            actionTask.getExecutionId(), action.path("name").asText());

        actionTaskConsumers.stream()
            .filter(consumer -> consumer.test(actionTask))
            .forEach(consumer -> consumer.accept(actionTask, executionQueue));
      }
    } catch (Exception e) {
      // If the execution of this action task throws an exception.
      // The execution of its dependent tasks must be canceled.

      LOGGER.info(
          "Execution of action task with execution id {} for action with name {} FAILED. Purging dependent tasks",
          actionTask.getExecutionId(), action.path("name").asText());

      // Identify the dependent tasks to this task.
      Set<ActionTask> removeFromQueue = executionQueue.stream()
          // Skip tasks that accept continuing despite dependencies' failure.
          .filter(task -> !task.isContinueIfDependencyFails())
          // Find tasks depending on this action task
          .filter(task -> task.getDependencies().contains(actionTask.getExecutionId()))
          .collect(Collectors.toSet());

      // Execution ids of the purged tasks, stripped below from the dependencies of the tasks that
      // remain.
      Set<String> clean = Sets.newHashSet();

      // Remove the dependent tasks and prepare to clean-up the dependency cycle
      removeFromQueue.forEach(task -> {
        executionQueue.remove(task);
        clean.add(task.getExecutionId());
      });

      // Dependencies removal should be done after purging.
      removeDependencies(clean);

      return;

    } finally {
      removeDependency(actionTask.getExecutionId());

      raiseAuditEvent(ACTION_EXECUTION_COMPLETED_EVENT, action, actionTask.getContext());
    }
  }

  private void removeDependency(String dependency) {
    removeDependencies(Collections.singleton(dependency));
  }

  /**
   * Changes the dependency sets of tasks still in the deque in place; tasks already taken or
   * waiting in delayed are not touched. signalAll on a Condition needs its lock held, else
   * IllegalMonitorStateException.
   */
  private void removeDependencies(Collection<String> dependencies) {
    queueConsumptionLock.lock();
    try {
      executionQueue.forEach(task -> task.getDependencies().removeAll(dependencies));
      eligibleTaskAvailable.signalAll();
    } finally {
      queueConsumptionLock.unlock();
    }
  }

  /**
   * Returns true when the action must be skipped now. Without a weekTimeConstraint object, or with
   * no entry for today and no "default", the action runs. Time is UTC unless zoneId is set; an
   * invalid zoneId makes ZoneId.of throw, which execution handles as a failure. Example: monday
   * includes 09:00-17:00 and excludes 12:00-13:00; at 10:00 it runs, at 12:30 or 08:00 it is
   * skipped. A day entry without includeIntervals blocks the whole day.
   */
  private boolean isWeeklyTimeConstraintApply(JsonNode action) {
    JsonNode weekTimeConstraint = action.get("weekTimeConstraint");
    if (weekTimeConstraint instanceof ObjectNode) {

      LocalDateTime now = LocalDateTime.now(ZoneId.of("UTC"));
      String zoneId = weekTimeConstraint.path("zoneId").asText();
      if (!StringUtils.isEmpty(zoneId)) {
        ZoneId zone = ZoneId.of(zoneId);
        now = LocalDateTime.now(zone);
      }

      JsonNode dayTimeInterval = weekTimeConstraint.get(weekTimeConstraintDayOfWeekProperty(now));
      if (dayTimeInterval == null) {
        dayTimeInterval = weekTimeConstraint.get("default");
      }

      if (dayTimeInterval == null) {
        LOGGER.info("No day intervals specified for the current day");

        return false;
      }

      if (inIncludeTimeIntervals(now, dayTimeInterval)
          && !inExcludeTimeIntervals(now, dayTimeInterval)) {
        LOGGER.info("Current time {} is in the day intervals", now);

        return false;
      }

      LOGGER.info("Current time {} is not in the day intervals", now);

      return true;
    }

    LOGGER.info("No day intervals specified for the current day");

    return false;
  }

  private String weekTimeConstraintDayOfWeekProperty(LocalDateTime localDateTime) {
    // Every DayOfWeek constant has a case, so the final throw is not reached; Java still needs it
    // because the switch has no default.
    DayOfWeek dayOfWeek = DayOfWeek.of(localDateTime.get(ChronoField.DAY_OF_WEEK));

    switch (dayOfWeek) {
      case MONDAY:
        return "monday";
      case TUESDAY:
        return "tuesday";
      case WEDNESDAY:
        return "wednesday";
      case THURSDAY:
        return "thursday";
      case FRIDAY:
        return "friday";
      case SATURDAY:
        return "saturday";
      case SUNDAY:
        return "sunday";
    }

    throw new IllegalStateException("Unable to determine the day of the week");
  }

  /**
   * A missing or non-array includeIntervals returns false, which makes isWeeklyTimeConstraintApply
   * skip the action.
   */
  private boolean inIncludeTimeIntervals(LocalDateTime dateTime, JsonNode dayTimeInterval) {
    JsonNode intervals = dayTimeInterval.get("includeIntervals");
    if (intervals instanceof ArrayNode) {
      return inTimeIntervals(dateTime, (ArrayNode) intervals);
    }
    return false;
  }

  /**
   * A missing or non-array excludeIntervals excludes nothing.
   */
  private boolean inExcludeTimeIntervals(LocalDateTime dateTime, JsonNode dayTimeInterval) {
    JsonNode intervals = dayTimeInterval.get("excludeIntervals");
    if (intervals instanceof ArrayNode) {
      return inTimeIntervals(dateTime, (ArrayNode) intervals);
    }
    return false;
  }

  /**
   * Each bound is today's date and current time with only hour and minute replaced, so seconds
   * carry over: for a 09:00-17:00 interval at 17:00:30 the end becomes 17:00:30 and matches. Both
   * ends are inclusive, missing fields read as 0, and entries that are not objects are ignored.
   */
  private boolean inTimeIntervals(LocalDateTime dateTime, ArrayNode dayTimeIntervals) {
    for (JsonNode interval : dayTimeIntervals) {
      if (interval instanceof ObjectNode) {
        Integer fromHour = interval.path("from").path("hour").asInt();
        Integer fromMinute = interval.path("from").path("minute").asInt();
        Integer toHour = interval.path("to").path("hour").asInt();
        Integer toMinute = interval.path("to").path("minute").asInt();

        // An hour outside 0-23 or a minute outside 0-59 makes with throw DateTimeException. An
        // interval whose end is before its start, such as 22:00-02:00, never matches.
        LocalDateTime from = dateTime.with(ChronoField.HOUR_OF_DAY, fromHour)
            .with(ChronoField.MINUTE_OF_HOUR, fromMinute);
        LocalDateTime to = dateTime.with(ChronoField.HOUR_OF_DAY, toHour)
            .with(ChronoField.MINUTE_OF_HOUR, toMinute);

        if ((from.isBefore(dateTime) || from.isEqual(dateTime))
            && (to.isAfter(dateTime) || to.isEqual(dateTime))) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Public cancel entry points differ only in how persisted records are handled: Cancel marks them
   * isCanceled, CancelWithHook re-queues those whose action has a cancel hook, and Delete removes
   * them.
   */
  public boolean cancel(String actionId, JsonNode context) {
    return cancel(actionId, context, ActionOperator.Cancel);
  }

  public boolean cancelWithHook(String actionId, JsonNode context) {
    return cancel(actionId, context, ActionOperator.CancelWithHook);
  }

  public boolean clear(String actionId, JsonNode context) {
    return cancel(actionId, context, ActionOperator.Delete);
  }

  /**
   * The topic publish always happens first; persisted records are handled only when the action
   * exists. |= evaluates its right side every time, so records are processed even after a
   * successful publish, and the result is true if either step reports a cancel.
   */
  private boolean cancel(String actionId, JsonNode context, ActionOperator operator) {
    boolean canceled = doCancel(actionId, context);

    Optional<JsonNode> optional =
        Optional.ofNullable(getActionDomainServiceOrFail().getById(actionId, null));

    if (optional.isPresent())
      canceled |= processPersistedActions(optional.get(), context, operator);

    return canceled;
  }

  /**
   * Fails with MtpCoreRuntimeException when the topics service or a topic named "action-canceled"
   * is missing. Publishes {actionId, context} and reads cancelResult from the reply; a null reply
   * or a missing field gives false. This executor's own queue and delayed map are not changed
   * here.
   */
  boolean doCancel(String actionId, JsonNode context) {
    DomainService topicService = getTopicDomainService()
        .orElseThrow(() -> new MtpCoreRuntimeException(
            MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH, "topics"));
    Criteria criteria = Criteria.where("name").is("action-canceled");

    String topicId = QueryResultHelper
        .findFirst(topicService, Filter.create(criteria.getCriteriaObject().toString()))
        .map(node -> node.path("_id").asText())
        .orElseThrow(() -> new MtpCoreRuntimeException(
            MtpCoreError.TOPIC_UNABLE_TO_FIND_TOPIC_WITH_NAME,
            "action-canceled"));

    JsonNode message = JsonUtil.createObjectNode()
        .put("actionId", actionId)
        .set("context", context);
    JsonNode result = topicService.executeAction(topicId,
        "publish", message);

    return Optional.ofNullable(result)
        .map(node -> node.path("cancelResult")
            .asBoolean(false))
        .orElse(false);
  }

  /**
   * Each persisted record whose actionId is in the list is cleared with its stored context, which
   * also publishes a cancel for it.
   */
  public void clearPersisted(ArrayNode actionIds) {

    List<String> actionIdList = new ArrayList<>();
    actionIds.forEach(idNode -> actionIdList.add(idNode.asText()));
    String query = Criteria.where("actionId")
        .in(actionIdList.toArray()).getCriteriaObject().toString();

    Filter filter = new Filter();
    filter.setQuery(query);

    List<JsonNode> list = getPersistentActionDomainService().find(null, filter);
    list.forEach(node -> clear(node.path("actionId").asText(),
        node.path("context")));
  }

  /**
   * The query needs actionId in the list and at least one parentExecutionIds.content entry
   * matching one of the set ids, each used as a regular expression. In-memory executions are
   * cancelled by each record's exact executionId, then every matching record is deleted with the
   * same filter.
   */
  public void clearPersistedSet(ArrayNode actionSetIds, ArrayNode actionIds) {

    List<String> actionIdList = new ArrayList<>();
    actionIds.forEach(idNode -> actionIdList.add(idNode.asText()));
    List<Criteria> orCriteria = new ArrayList<>();
    actionSetIds.forEach(
        actionsetId -> orCriteria.add(new Criteria("parentExecutionIds.content").regex(actionsetId.asText())));

    String query = (Criteria.where("actionId")
        .in(actionIdList.toArray()).orOperator(orCriteria.toArray(new Criteria[0]))).getCriteriaObject().toString();

    Filter filter = new Filter();
    filter.setQuery(query);

    List<JsonNode> list = getPersistentActionDomainService().find(null, filter);

    //Reset all executions
    list.forEach(node -> cancelExecution(node.path("actionId").asText(),
                node.path("context"), true, node.path("executionId").asText()));

    // Remove the matching persisted actions
    getPersistentActionDomainService().delete(filter);
  }

  /**
   * Matches queued and delayed tasks by substring of the derived execution id, not by an exact id.
   */
  public boolean cancelExecution(String actionId, JsonNode context) {
    return cancelExecution(actionId, context, false, null);
  };

  /**
   * Acts only on in-memory tasks; an unknown actionId returns false without searching. With
   * byExecutionId a task's id must equal originExecutionId exactly; otherwise a task matches when
   * its own id or any parent execution id contains the execution id derived from action and
   * context, so tasks spawned from that execution are cancelled too.
   */
  public boolean cancelExecution(String actionId, JsonNode context, boolean byExecutionId,
      String originExecutionId) {

    boolean canceled = false;

    DomainService actionDomainService = getActionDomainServiceOrFail();

    Optional<JsonNode> optional = Optional.ofNullable(actionDomainService.getById(actionId, null));

    if (optional.isPresent()) {
      JsonNode action = optional.get();

      String executionId = ActionUtil.createExecutionContextId(action, context);

      // Identify the dependent tasks to this task.
      Set<String> dependenciesToClean = Sets.newHashSet();

      Set<ActionTask> removeFromQueue =
          byExecutionId
              ? executionQueue.stream()
                  .filter(task -> StringUtils.equals(task.getExecutionId(), originExecutionId))
                  // Collection of all Elements
                  .collect(Collectors.toSet())
              : executionQueue.stream().filter(task -> // Checks in Action ID
                  StringUtils.contains(task.getExecutionId(), executionId) ||
                      // Checks in List of ParentExecution Contexts Action ID
                      partiallyContainsExecutionId(task.getParentExecutionIds(), executionId))
                  // Collection of all Elements
                  .collect(Collectors.toSet());

      // reduce visits every matched task, so all of them are removed and their ids recorded, even
      // after one removal has returned true.
      canceled |= removeFromQueue.stream().map(task -> {
        boolean result = executionQueue.remove(task);
        dependenciesToClean.add(task.getExecutionId());
        return result;
      }).reduce(false, (left, right) -> left | right);

      Map<String, ActionTask> removeFromDelayed =
          byExecutionId
              ? delayed.entrySet().stream()
                  .filter(entry -> StringUtils.equals(entry.getValue().getExecutionId(),
                      originExecutionId))
                  // Collection of <K,V> Map Elements.
                  .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()))
              : delayed.entrySet().stream()
                  .filter(entry -> // Checks in Actio ID
                  StringUtils.contains(entry.getValue().getExecutionId(), executionId)
                      // Checks in List of ParentExecution Contexts Action ID
                      || partiallyContainsExecutionId(entry.getValue().getParentExecutionIds(), executionId))
                  // Collection of <K,V> Map Elements.
                  .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));

      // A future that already finished or was cancelled returns false from cancel, but its task is
      // still removed from delayed and its id recorded.
      canceled |= removeFromDelayed.entrySet().stream().map(entry -> {
        ActionTask task = entry.getValue();
        boolean result = Optional.ofNullable(task.getDelayedFuture())
            .map(future -> future.cancel(false)).orElse(false);
        delayed.remove(entry.getKey());
        dependenciesToClean.add(task.getExecutionId());
        return result;
      }).reduce(false, (left, right) -> left | right);

      // Run after both removals so that tasks depending on a cancelled one become eligible at once
      // instead of waiting forever.
      removeDependencies(dependenciesToClean);

      // If any... then it was canceled.
      if (canceled) {
        LOGGER.info("Canceled execution of action task with execution id {} for action with name {}",
            executionId, action.path("name").asText());

        raiseAuditEvent(ACTION_EXECUTION_CANCEL_EVENT, action, context);
      } else {
        LOGGER.info(
            "Attempted to cancel execution of action task with execution id {} for action with name {} but could not be canceled",
            executionId, action.path("name").asText());
      }
    }

    return canceled;
  }

  /**
   * Loads records whose contextId equals the context's joined _id values and keeps those whose
   * executionId or any parent execution id contains the derived execution id. The result is true
   * when at least one record matched, whatever the operator did with it.
   */
  private boolean processPersistedActions(
      JsonNode action,
      JsonNode context,
      ActionOperator operator) {
    String query = Criteria.where("contextId")
        .is(getContextId(context)).getCriteriaObject().toString();
    Filter filter = new Filter();
    filter.setQuery(query);

    List<JsonNode> persistentActionsNode = getPersistentActionDomainService().find(null, filter);

    String executionId = ActionUtil.createExecutionContextId(action, context);

    return persistentActionsNode.stream()
        .filter(actionPersistedNode -> {
          Set<String> parentExecutionIDs = new HashSet<>();
          actionPersistedNode.path("parentExecutionIds").path("content")
              .forEach(node -> parentExecutionIDs.add(node.asText()));
          // Checks in Action ID
          return StringUtils.contains(
              actionPersistedNode.path("executionId").asText(),
              executionId) || partiallyContainsExecutionId(parentExecutionIDs, executionId);
        })
        .map(actionPersistedNode -> {
          JsonNode subAction = getActionDomainServiceOrFail().getById(
              actionPersistedNode.path("actionId").asText(), null);
          switch (operator) {
            case CancelWithHook:
              // If action has no cancel hook, then we delete it
              if (subAction == null || !subAction
                  .path("hasCancelHook")
                  .asBoolean(false)) {
                getPersistentActionDomainService()
                    .delete(actionPersistedNode.path("_id").asText());
                break;
              }
              //Resume the execution and run cancel hook
              executionQueue.offer(new ActionPersistedTask(subAction, context, actionPersistedNode,
                  getPersistentActionDomainService()));
              break;
            case Cancel:
              // Updating Persistent Action
              JsonNode updateActionPersisted = JsonUtil.createObjectNode()
                  .put("isCanceled", true);
              getPersistentActionDomainService()
                  .patchUpdate(actionPersistedNode.path("_id").asText(), updateActionPersisted);
              break;
            case Delete:
              getPersistentActionDomainService()
                  .delete(actionPersistedNode.path("_id").asText());
              break;
          }
          return true;
        })
        .reduce(false, (left, right) -> left | right);
  }

  private String getContextId(JsonNode context) {
    // Joins, in field order, the _id of each top-level field of the context with "+"; fields
    // without an _id child are skipped. Example:
    // {"user":{"_id":"u1"},"site":{"_id":"s9"},"flag":true} gives "u1+s9".
    return StreamSupport.stream(
        Spliterators.spliterator(context.fields(),
            context.size(), Spliterator.ORDERED),
        false)
        .map(entry -> entry.getValue().get("_id"))
        .filter(Objects::nonNull)
        .map(JsonNode::asText)
        .collect(Collectors.joining("+"));
  }

  private boolean partiallyContainsExecutionId(
      Collection<String> collection,
      String value) {
    // Substring match against each element; an empty collection gives false.
    return collection.stream()
        .anyMatch(element -> StringUtils.contains(element, value));
  }

  private void raiseAuditEvent(String eventName, JsonNode action, JsonNode context) {
    // A null action raises nothing; the context is added to the event only when it is non-null.
    Optional.ofNullable(action).ifPresent(actionNode -> {
      ObjectNode event = JsonUtil.createObjectNode();
      event.put("_id", actionNode.path("_id").asText());
      event.put("name", actionNode.path("name").asText());

      Optional.ofNullable(context).ifPresent(ctx -> event.set("context", ctx));

      auditEventManager.raiseAuditEvent(eventName, null, event);
    });
  }

  private DomainService getActionDomainServiceOrFail() {
    // Throws MtpCoreRuntimeException when no service is defined for the Action model type.
    return getActionDomainService().orElseThrow(() -> new MtpCoreRuntimeException(
        MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "Action"));
  }

  private DomainService getPersistentActionDomainService() {
    // Looked up on every call, unlike the cached Action and topics services.
    return domainServiceFactory.get("actionspersisted");
  }

  private Optional<DomainService> getActionDomainService() {
    // The service path comes from the Action model's metadata; the cached field is set only when
    // the lookup returns a service.
    Optional<DomainService> optional = Optional.ofNullable(actionDomainService);
    if (!optional.isPresent()) {
      optional =
          Optional
              .ofNullable(
                  metaDataDefinitionService.getServiceByModelType("Action"))
              .map(schema -> domainServiceFactory.get(schema.getServiceConfiguration().getPath()));
      actionDomainService = optional.orElse(null);
    }

    return optional;
  }

  private Optional<DomainService> getTopicDomainService() {
    Optional<DomainService> optional = Optional.ofNullable(topicDomainService);
    if (!optional.isPresent()) {
      optional = Optional.ofNullable(domainServiceFactory.get("topics"));

      topicDomainService = optional.orElse(null);
    }

    return optional;
  }

  /**
   * Each persisted record of the action first gets a cancel published through doCancel, then after
   * a 300 ms pause is queued again. Both loops use the list read at the start, so reloadActions
   * sees each record as it was before the cancels.
   */
  public void update(String actionId) {
    DomainService persistentDomainService = getPersistentActionDomainService();
    Filter filter = new Filter();
    String query =
        new Criteria("actionId").is(actionId).getCriteriaObject()
            .toString();
    filter.setQuery(query);
    List<JsonNode> persistentActionNodeList = persistentDomainService.find(null, filter);

    // Cancel all the persisted actions that match the actionId
    persistentActionNodeList.forEach(persistentActionNode -> doCancel(actionId,
        persistentActionNode.path("context")));

    try {
      // An interrupt ends the pause early and the reload still runs.
      Thread.sleep(300);
    } catch (InterruptedException e) {
    }

    persistentActionNodeList.forEach(
        persistentActionNode -> reloadActions(persistentActionNode, persistentDomainService));
  }

  public void restore() {
    // An empty filter loads every persisted record; cancelled and completed ones are skipped in
    // reloadActions.
    DomainService persistentDomainService = getPersistentActionDomainService();
    List<JsonNode> persistentActionNodeList = persistentDomainService.find(null, new Filter());
    persistentActionNodeList.forEach(
        persistentActionNode -> reloadActions(persistentActionNode, persistentDomainService));
  }

  private void reloadActions(
      JsonNode persistentActionNode,
      DomainService persistentDomainService) {

    // Records flagged isCanceled or isActionCompleted are not queued again.
    if (persistentActionNode.path("isCanceled").asBoolean(false)
        || persistentActionNode.path("isActionCompleted").asBoolean())
      return;
    String actionId = persistentActionNode.path("actionId").asText();

    // The persisted record and its service go into the new ActionPersistedTask; records whose
    // action no longer exists are skipped.
    Optional
        .ofNullable(getActionDomainServiceOrFail().getById(actionId, null))
        .ifPresent(action -> executionQueue.offer(new ActionPersistedTask(action,
            persistentActionNode, persistentDomainService)));
  }

  /**
   * Chooses what processPersistedActions does with each matching persisted record.
   */
  private enum ActionOperator {
    Cancel, CancelWithHook, Delete,
  }
}

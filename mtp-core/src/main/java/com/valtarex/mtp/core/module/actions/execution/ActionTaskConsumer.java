package com.valtarex.mtp.core.module.actions.execution;

import com.valtarex.mtp.core.module.actions.util.ActionTask;

import java.util.concurrent.BlockingDeque;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

/**
 * This interface used as part of the execution action chain. The consumer tests if a task can be
 * processed with the test method, and it processes the task if it can process it with the
 * accept method.
 *
 */
public interface ActionTaskConsumer extends BiConsumer<ActionTask, BlockingDeque<ActionTask>>, Predicate<ActionTask> {

  /**
   * test decides whether this consumer handles a task. accept may put new tasks onto the shared
   * deque.
   */
  @Override
  void accept(ActionTask task, BlockingDeque<ActionTask> queue);

}

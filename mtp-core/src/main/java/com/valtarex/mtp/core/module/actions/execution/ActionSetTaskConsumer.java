/*
 * Expands an action-set task into its child actions and puts them at the head of the execution
 * queue. accept reads child ids from the parent's "actions" array and loads each through the
 * Action domain service. Each child becomes a persisted task that carries the parent's context and
 * the chain of parent execution ids. The children can be chained to run in order, and queued tasks
 * that waited on the parent are made to wait on every child as well. test selects tasks whose
 * "_hierarchy" array contains "ActionSet". The Action domain service is looked up lazily and
 * cached in a field.
 */
package com.valtarex.mtp.core.module.actions.execution;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.actions.util.ActionPersistedTask;
import com.valtarex.mtp.core.module.actions.util.ActionTask;
import com.valtarex.mtp.core.module.actions.util.ActionUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.BlockingDeque;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Consumes action tasks if the task action description contains the tag "ActionSet".<br>
 * <br>
 * The action set task is removed from the execution queue and the children are added in its place.
 * If parent is part of another actions dependencies then the new children are also included in the
 * dependencies.
 * 
 *
 */
public class ActionSetTaskConsumer implements ActionTaskConsumer {

  private MetaDataDefinitionService metaDataDefinitionService;

  private DomainServiceFactory domainServiceFactory;

  /**
   * Cached Action domain service; it stays null until a lookup succeeds, so a failed lookup is
   * tried again on the next call.
   */
  private DomainService actionDomainService;

  public ActionSetTaskConsumer(MetaDataDefinitionService metaDataDefinitionService,
      DomainServiceFactory domainServiceFactory) {
    this.metaDataDefinitionService = Objects.requireNonNull(metaDataDefinitionService);
    this.domainServiceFactory = Objects.requireNonNull(domainServiceFactory);
  }

  @Override
  public void accept(ActionTask task, BlockingDeque<ActionTask> executionQueue) {

    JsonNode parentNode = task.getAction();
    // A missing "actions" field comes back as an empty array, so the size check below skips the
    // whole expansion.
    JsonNode childNodes = parentNode.withArray("actions");

    // With no children nothing is queued, so nothing takes the parent's place.
    if (childNodes.size() > 0) {

      // find the next child tasks
      Set<String> parentExecutionIds = Sets.newHashSet(task.getParentExecutionIds());
      // Adds the parent's own id, so each child records the full ancestry down to this set.
      parentExecutionIds.add(task.getExecutionId());
      // A missing flag defaults to true and is passed to every child.
      boolean continueAfterFailure = parentNode.path("continueAfterFailure").asBoolean(true);
      DomainService actionDomainService = getActionDomainServiceOrFail();

      // Each array element is read as an action id. Ids for which getById returns null are
      // dropped, so childTasks can be shorter than the array. Each child gets a fresh execution id
      // derived from its node and the parent's context.
      List<ActionTask> childTasks = //
          StreamSupport.stream(//
              Spliterators.spliterator(childNodes.elements(), childNodes.size(), Spliterator.ORDERED),
              false)//
              .map(node -> actionDomainService.getById(node.asText(), null)) //
              .filter(Objects::nonNull)//
              .map(node -> new ActionPersistedTask(//
                  node, //
                  task.getContext(), //
                  ActionUtil.createUniqueExecutionContextId(node, task.getContext()), parentExecutionIds, null, continueAfterFailure, getPersistentActionDomainService())) //
              .collect(Collectors.toList());

      // if flag executeSequentially == true then chain the dependencies
      boolean executeSequentially = parentNode.path("executeSequentially").asBoolean(true);
      // A missing flag defaults to true. With children A, B and C, B depends on A's dependencies
      // plus A, and C takes B's set (which already holds A) plus B. So C waits for both A and B.
      if (executeSequentially) {
        for (int i = 1; i < childTasks.size(); i++) {
          ActionTask previous = childTasks.get(i - 1);
          ActionTask current = childTasks.get(i);
          current.addAllDependencies(previous.getDependencies());
          current.addDependency(previous.getExecutionId());
        }
      }

      // re-attach previous dependencies (which should point to the newly created child tasks)

      Set<String> childExecutionIds = childTasks.stream()//
          .map(ActionTask::getExecutionId) //
          .collect(Collectors.toSet());

      // If queued task T depended on parent P, T now also depends on every child id and cannot
      // start before they finish. P's id is left in T's set.
      for (ActionTask t : executionQueue) {
        if (t.getDependencies().contains(task.getExecutionId())) {
          t.addAllDependencies(childExecutionIds);
        }
      }

      // add the new tasks
      if (CollectionUtils.isNotEmpty(childTasks)) {
        // offerFirst pushes onto the head, so the list is reversed first. [A,B,C] becomes [C,B,A];
        // offering C, then B, then A leaves A, B, C at the front in their original order.
        Collections.reverse(childTasks);
        childTasks.forEach(element -> executionQueue.offerFirst(element));
      }

    };

  }

  /**
   * A null task or a null action yields false.
   */
  @Override
  public boolean test(ActionTask task) {

    // a _hierarchy field containing the string ActionSet means the action is an ActionSet
    return Optional.ofNullable(task)//
        .map(ActionTask::getAction) //
        .map(node -> node.withArray("_hierarchy"))// holds the hierarchy
        .map(node -> StreamSupport.stream(
            Spliterators.spliterator(node.elements(), node.size(), Spliterator.ORDERED), false)) //
        .map(i -> i.map(JsonNode::asText)) //
        .map(i -> i.collect(Collectors.toSet())) //
        .filter(set -> set.contains("ActionSet")) //
        .isPresent(); //

  }

  private DomainService getActionDomainServiceOrFail() {
    // Throws MtpCoreRuntimeException when no service definition exists for model type "Action".
    return getActionDomainService() //
        .orElseThrow(() -> new MtpCoreRuntimeException(
            MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "Action"));
  }

  private Optional<DomainService> getActionDomainService() {
    Optional<DomainService> optional = Optional.ofNullable(actionDomainService);
    if (!optional.isPresent()) {
      // Resolves the model type "Action" to its schema, then uses the schema's service
      // configuration path to get the service from the factory.
      optional = Optional.ofNullable(metaDataDefinitionService.getServiceByModelType("Action")) //
          .map(schema -> domainServiceFactory.get(schema.getServiceConfiguration().getPath()));
      actionDomainService = optional.orElse(null);
    }
    return optional;
  }


  /**
   * Not cached, so it is fetched again for every child created in accept.
   */
  private DomainService getPersistentActionDomainService() {
    return domainServiceFactory.get("actionspersisted");
  }

}

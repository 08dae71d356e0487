/*
 * Runs an action on one instance of the delegate service. The pre-processed input must be a JSON
 * object: its "_id" field names the instance, the remaining fields form the action parameter, and
 * the delegate's result is post-processed.
 */
package com.valtarex.mtp.core.module.licensing.handlers;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

public abstract class InstanceActionDelegationHandler extends ActionDelegationHandler
    implements OnExecuteAction {

  public InstanceActionDelegationHandler(DomainServiceFactoryInternal domainServiceFactory) {
    super(domainServiceFactory);
  }

  @Override
  public JsonNode onExecuteAction(JsonNode dataIn) {
    // A null or non-object preProcess result, such as an array, is rejected here rather than
    // failing on the cast. Java evaluates the arguments left to right, so "_id" is read before
    // remove deletes it from this same node and returns it as the parameter; for example,
    // {"_id":"42","qty":1} runs on "42" with {"qty":1}.
    ObjectNode objectDataIn =
        Optional.ofNullable(preProcess(dataIn))
            .filter(ObjectNode.class::isInstance)
            .map(ObjectNode.class::cast)
            .orElseThrow(
                () ->
                    new MtpRuntimeException(
                        null,
                        HttpStatus.INTERNAL_SERVER_ERROR,
                        "mtp-core-licensing.api.error.missing-handler-parameter"));
    // "_id" selects the instance; the remaining fields are passed on as the action parameter.
    JsonNode result =
        Optional.ofNullable(getActionName())
            .filter(StringUtils::isNotBlank)
            .map(
                action ->
                    getDelegatorService()
                        .executeAction(
                            objectDataIn.path("_id").asText(),
                            action,
                            objectDataIn.remove(
                                Lists.newArrayList("_id"))))
            .orElseThrow(
                () ->
                    new MtpRuntimeException(
                        null,
                        HttpStatus.INTERNAL_SERVER_ERROR,
                        "mtp-core-licensing.api.error.action-name-not-specified-in-handler"));
    return postProcess(result);
  }
}

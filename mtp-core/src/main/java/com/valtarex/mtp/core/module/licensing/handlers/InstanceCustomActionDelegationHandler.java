/*
 * Runs a custom action on one instance of the delegate service: after preProcess, the input's "id"
 * field gives the instance and its "parameter" field the action parameter. The delegate's result
 * is then post-processed.
 */
package com.valtarex.mtp.core.module.licensing.handlers;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.module.licensing.exception.LicensingMtpRuntimeException;
import com.valtarex.mtp.core.module.licensing.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

public abstract class InstanceCustomActionDelegationHandler extends ActionDelegationHandler
    implements OnExecuteCustomAction {

  public InstanceCustomActionDelegationHandler(DomainServiceFactoryInternal domainServiceFactory) {
    super(domainServiceFactory);
  }

  @Override
  public JsonNode onExecuteCustomAction(JsonNode dataIn) {
    JsonNode processedData = preProcess(dataIn);
    // get returns null for an absent field, so a missing "id" or a null preProcess result throws
    // the missing-id message with the default BAD_REQUEST status.
    String id =
        Optional.ofNullable(processedData)
            .map(node -> node.get("id"))
            .orElseThrow(
                () ->
                    new LicensingMtpRuntimeException(
                        MessageUtil.serviceErrorMissingActionId()))
            .asText();
    // A missing "parameter" instead throws with INTERNAL_SERVER_ERROR, and it is checked only
    // after "id" passes; {"id":"7","parameter":{}} runs the action on "7" with an empty object.
    JsonNode parameter =
        Optional.ofNullable(processedData)
            .map(node -> node.get("parameter"))
            .orElseThrow(
                () ->
                    new LicensingMtpRuntimeException(
                        MessageUtil.apiErrorMissingHandlerParameter(),
                        HttpStatus.INTERNAL_SERVER_ERROR));
    JsonNode result =
        Optional.ofNullable(getActionName())
            .filter(StringUtils::isNotBlank)
            .map(action -> getDelegatorService().executeAction(id, action, parameter))
            .orElseThrow(
                () ->
                    new LicensingMtpRuntimeException(
                        MessageUtil.apiErrorActionNameNotSpecifiedInHandler(),
                        HttpStatus.INTERNAL_SERVER_ERROR));

    return postProcess(result);
  }
}

/*
 * Runs a collection-level action on the delegate service: the input is pre-processed, its
 * "parameter" field is sent with the action name, and the result is post-processed. A blank action
 * name is reported as a server error.
 */
package com.valtarex.mtp.core.module.licensing.handlers;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.module.licensing.exception.LicensingMtpRuntimeException;
import com.valtarex.mtp.core.module.licensing.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

public abstract class CollectionActionDelegationHandler extends ActionDelegationHandler
    implements OnExecuteCollectionAction {

  public CollectionActionDelegationHandler(DomainServiceFactoryInternal domainServiceFactory) {
    super(domainServiceFactory);
  }

  @Override
  public JsonNode onExecuteCollectionAction(JsonNode dataIn) {
    // path gives a missing node rather than null when "parameter" is absent, so the delegate
    // always receives a node, and a null reply becomes an empty object node so postProcess gets a
    // value; an action name of "  " fails isNotBlank and throws with INTERNAL_SERVER_ERROR.
    JsonNode result =
        Optional.ofNullable(getActionName())
            .filter(StringUtils::isNotBlank)
            .map(
                action ->
                    Optional.ofNullable(
                            getDelegatorService().executeAction(action, preProcess(dataIn)
                                .path("parameter")))
                        .orElseGet(JsonUtil::createObjectNode))
            .orElseThrow(
                () ->
                    new LicensingMtpRuntimeException(
                        MessageUtil.apiErrorActionNameNotSpecifiedInHandler(),
                        HttpStatus.INTERNAL_SERVER_ERROR));
    return postProcess(result);
  }
}

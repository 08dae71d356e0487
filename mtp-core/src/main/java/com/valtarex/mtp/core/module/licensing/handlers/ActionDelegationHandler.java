/*
 * Adds an action name and two overridable hooks to delegation handlers: input goes through
 * preProcess before delegation, and the delegate's result goes through postProcess.
 */
package com.valtarex.mtp.core.module.licensing.handlers;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.fasterxml.jackson.databind.JsonNode;

public abstract class ActionDelegationHandler extends DelegationHandler {

  public ActionDelegationHandler(DomainServiceFactoryInternal domainServiceFactory) {
    super(domainServiceFactory);
  }

  protected abstract String getActionName();

  protected JsonNode preProcess(JsonNode dataIn) {
    return dataIn;
  }

  protected JsonNode postProcess(JsonNode result) {
    return result;
  }
}

/*
 * Binds the custom-action flow to the "adapterlicensedfeatures" delegate path and the
 * "adapteracquire" action, so a request's "id" and "parameter" are sent to that action on that
 * service.
 */
package com.valtarex.mtp.core.module.licensing.handlers.feature;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.module.licensing.handlers.InstanceCustomActionDelegationHandler;

public class AcquireOneFeatureHandler extends InstanceCustomActionDelegationHandler {

  public AcquireOneFeatureHandler(DomainServiceFactoryInternal domainServiceFactory) {
    super(domainServiceFactory);
  }

  @Override
  protected String getExtendedPath() {
    return "adapterlicensedfeatures";
  }

  @Override
  protected String getActionName() {
    return "adapteracquire";
  }
}

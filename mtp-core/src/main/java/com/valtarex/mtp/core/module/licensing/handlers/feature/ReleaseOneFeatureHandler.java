/*
 * Sends the "adapterrelease" action to one instance of the "adapterlicensedfeatures" delegate
 * service, taking the instance from the input object's "_id" field and the remaining fields as the
 * parameter.
 */
package com.valtarex.mtp.core.module.licensing.handlers.feature;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.module.licensing.handlers.InstanceActionDelegationHandler;

public class ReleaseOneFeatureHandler extends InstanceActionDelegationHandler {

  public ReleaseOneFeatureHandler(DomainServiceFactoryInternal domainServiceFactory) {
    super(domainServiceFactory);
  }

  @Override
  protected String getExtendedPath() {
    return "adapterlicensedfeatures";
  }

  @Override
  protected String getActionName() {
    return "adapterrelease";
  }
}

/*
 * Sends the "adapterreleaseall" collection action, with the input's "parameter" field, to the
 * "adapterlicensedfeatures" delegate service; an empty object comes back when the delegate returns
 * null.
 */
package com.valtarex.mtp.core.module.licensing.handlers.feature;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.module.licensing.handlers.CollectionActionDelegationHandler;

public class ReleaseAllFeatureHandler extends CollectionActionDelegationHandler {

  public ReleaseAllFeatureHandler(DomainServiceFactoryInternal domainServiceFactory) {
    super(domainServiceFactory);
  }

  @Override
  protected String getActionName() {
    return "adapterreleaseall";
  }

  @Override
  protected String getExtendedPath() {
    return "adapterlicensedfeatures";
  }
}

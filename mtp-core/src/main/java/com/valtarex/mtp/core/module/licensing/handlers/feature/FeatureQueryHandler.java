/*
 * Makes each query resolve and cache the "adapterlicensedfeatures" delegate service before it
 * runs, leaving the query input unchanged.
 */
package com.valtarex.mtp.core.module.licensing.handlers.feature;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.module.licensing.handlers.QueryDelegationHandler;

public class FeatureQueryHandler extends QueryDelegationHandler {

  public FeatureQueryHandler(DomainServiceFactoryInternal domainServiceFactory) {
    super(domainServiceFactory);
  }

  @Override
  protected String getExtendedPath() {
    return "adapterlicensedfeatures";
  }
}

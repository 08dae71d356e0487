/*
 * Before a query, resolves and caches the delegate service so that a missing extended path fails
 * before the query runs; the query input is returned unchanged.
 */
package com.valtarex.mtp.core.module.licensing.handlers;

import com.valtarex.mtp.core.generic.handlers.OnBeforeQuery;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.fasterxml.jackson.databind.JsonNode;

public abstract class QueryDelegationHandler extends DelegationHandler implements OnBeforeQuery {

  public QueryDelegationHandler(DomainServiceFactoryInternal domainServiceFactory) {
    super(domainServiceFactory);
  }

  @Override
  public JsonNode onBeforeQuery(JsonNode dataIn) {
    getDelegatorService();

    return dataIn;
  }
}

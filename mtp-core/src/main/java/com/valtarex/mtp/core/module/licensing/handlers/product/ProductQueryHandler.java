/*
 * Sends queries to the licensed products service by naming its path for the query delegation base
 * class. It adds no filtering or post-processing of its own.
 */
package com.valtarex.mtp.core.module.licensing.handlers.product;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.module.licensing.handlers.QueryDelegationHandler;

/**
 * Simply redirect a query to the adapterlicensedproducts service
 */
public class ProductQueryHandler extends QueryDelegationHandler {

    public ProductQueryHandler(DomainServiceFactoryInternal domainServiceFactory) {
        super(domainServiceFactory);
    }

    @Override
    protected String getExtendedPath() {
        return "adapterlicensedproducts";
    }
}

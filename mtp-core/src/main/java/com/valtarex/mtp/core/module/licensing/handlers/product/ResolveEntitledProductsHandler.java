/*
 * Runs the resolve-entitled-products collection action on the licensed products service. Unlike
 * the activation handlers it extends the delegation base class directly, so no activated-product
 * recount, system settings update or licensing refresh follows the action.
 */
package com.valtarex.mtp.core.module.licensing.handlers.product;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.module.licensing.handlers.CollectionActionDelegationHandler;

/**
 * Invokes the resolve entitled products action on adapterlicensedproducts
 */
public class ResolveEntitledProductsHandler extends CollectionActionDelegationHandler {

    public ResolveEntitledProductsHandler(DomainServiceFactoryInternal domainServiceFactory) {
        super(domainServiceFactory);
    }

    @Override
    protected String getActionName() {
        return "adapterresolveentitledproducts";
    }

    @Override
    protected String getExtendedPath() {
        return "adapterlicensedproducts";
    }

}

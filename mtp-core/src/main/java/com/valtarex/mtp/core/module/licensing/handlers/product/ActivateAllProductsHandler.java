/*
 * Runs the activate-all action on the licensed products service through the collection-level
 * activation handler. After the action, that handler recounts activated products, stores the count
 * in the system settings and refreshes licensing.
 */
package com.valtarex.mtp.core.module.licensing.handlers.product;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;

/**
 * Delegates the "activate all" action to the licensed products service
 */
public class ActivateAllProductsHandler extends ProductActivationCollectionHandler {

    public ActivateAllProductsHandler(DomainServiceFactoryInternal domainServiceFactory,
            SystemSettingsRepository systemSettingsRepository,
            InternalLicensingManager licensingManager) {
        super(domainServiceFactory, systemSettingsRepository, licensingManager);
    }

    /**
     * Action name handed to the delegation base class; only this differs between collection
     * activation handlers.
     */
    @Override
    protected String getActionName() {
        return "adapteractivateall";
    }
}

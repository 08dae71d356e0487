/*
 * Runs bulk activation of licensed products as a collection action on the licensed products
 * service. The inherited post-processing then counts the products whose availableCount is below
 * their licenseCount and refreshes licensing.
 */
package com.valtarex.mtp.core.module.licensing.handlers.product;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;

/**
 * Delegates the bulk activation of licensed products to the licensed products service
 */
public class BulkActivateProductHandler extends ProductActivationCollectionHandler {

    public BulkActivateProductHandler(DomainServiceFactoryInternal domainServiceFactory,
            SystemSettingsRepository systemSettingsRepository,
            InternalLicensingManager licensingManager) {
        super(domainServiceFactory, systemSettingsRepository, licensingManager);
    }

    /**
     * Only this name differs from the other collection activation handlers shown.
     */
    @Override
    protected String getActionName() {
        return "adapterbulkactivate";
    }

}

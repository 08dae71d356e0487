/*
 * Runs bulk deactivation of licensed products as a collection action. Deactivation passes through
 * the same post-processing as activation, so the stored activated-product count can fall, e.g.
 * from 5 to 3 when two products end with availableCount equal to licenseCount.
 */
package com.valtarex.mtp.core.module.licensing.handlers.product;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;

/**
 * Delegates the bulk deactivation of licensed products to the licensed products service
 */
public class BulkDeactivateProductHandler extends ProductActivationCollectionHandler {

    public BulkDeactivateProductHandler(DomainServiceFactoryInternal domainServiceFactory,
            SystemSettingsRepository systemSettingsRepository,
            InternalLicensingManager licensingManager) {
        super(domainServiceFactory, systemSettingsRepository, licensingManager);
    }

    @Override
    protected String getActionName() {
        return "adapterbulkdeactivate";
    }
}

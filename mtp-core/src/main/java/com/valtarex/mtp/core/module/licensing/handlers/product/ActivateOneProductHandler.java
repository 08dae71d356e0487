/*
 * Runs the activate action for one licensed product through the instance-level activation handler.
 * Once the action returns, the shared post-processing recounts activated products and records the
 * count in the system settings when a licensing configuration exists. It then refreshes licensing.
 */
package com.valtarex.mtp.core.module.licensing.handlers.product;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;

/**
 * Delegates the activation of a single licensed product to the licensed products service
 */
public class ActivateOneProductHandler extends ProductActivationInstanceHandler {

    public ActivateOneProductHandler(DomainServiceFactoryInternal domainServiceFactory,
            SystemSettingsRepository systemSettingsRepository,
            InternalLicensingManager licensingManager) {
        super(domainServiceFactory, systemSettingsRepository, licensingManager);
    }

    @Override
    protected String getActionName() {
        return "adapteractivate";
    }

}

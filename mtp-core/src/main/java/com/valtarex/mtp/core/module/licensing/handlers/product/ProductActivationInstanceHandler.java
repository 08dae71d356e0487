/*
 * Base for single-product activation actions: it targets the licensed products service path, and
 * each subclass supplies only an action name. After the delegated action, the result passes first
 * through the parent's post-processing and then through the shared product activation
 * post-processing. That step recounts activated products, stores the count when a licensing
 * configuration exists and reinitializes licensing.
 */
package com.valtarex.mtp.core.module.licensing.handlers.product;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.module.licensing.handlers.InstanceActionDelegationHandler;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.util.Assert;

public abstract class ProductActivationInstanceHandler extends InstanceActionDelegationHandler
        implements ProductActivationPostProcessing {

    private SystemSettingsRepository systemSettingsRepository;
    private InternalLicensingManager licensingManager;

    public ProductActivationInstanceHandler(DomainServiceFactoryInternal domainServiceFactory,
            SystemSettingsRepository systemSettingsRepository,
            InternalLicensingManager licensingManager) {
        super(domainServiceFactory);
        // Spring's Assert throws IllegalArgumentException on a missing dependency at construction,
        // since post-processing needs both.
        Assert.notNull(systemSettingsRepository);
        Assert.notNull(licensingManager);
        this.systemSettingsRepository = systemSettingsRepository;
        this.licensingManager = licensingManager;
    }


    @Override
    protected String getExtendedPath() {
        return "adapterlicensedproducts";
    }

    @Override
    protected JsonNode postProcess(JsonNode result) {
        // Parent post-processing runs first. The recount that follows queries the product service
        // and leaves this result untouched.
        JsonNode postProcessed = super.postProcess(result);
        postProcess(postProcessed, getDelegatorService(), licensingManager, systemSettingsRepository);
        return postProcessed;
    }
}

/*
 * Chooses the domain service that supplies licensed-feature records. It prefers the service
 * registered for the "LicensedFeature" model type, and falls back to the
 * "internallicensedfeatures" service. The preferred service is resolved only when an
 * "adapterlicensedfeatures" service exists and the stored licensing configuration reports at least
 * one activated product. Its result, or null, is kept in a field until the next reload. The
 * internal service is looked up on first use and then reused.
 */
package com.valtarex.mtp.core.module.licensing.support;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;

import java.util.Optional;

import org.springframework.util.Assert;

public class DefaultLicensedFeatureServiceResolver implements LicensedFeatureServiceResolver {

    private DomainServiceFactoryInternal domainServiceFactory;
    private MetaDataDefinitionService metaDataDefinitionService;
    /**
     * Holds the last result of reloadFeatureDomainService. Null means it was never resolved or
     * that the last reload found no usable service.
     */
    private DomainService featureDomainService;
    private DomainService internalFeatureDomainService;
    private SystemSettingsRepository systemSettingsRepository;

    public DefaultLicensedFeatureServiceResolver(DomainServiceFactoryInternal domainServiceFactory, MetaDataDefinitionService mds, SystemSettingsRepository systemSettingsRepository) {
        Assert.notNull(domainServiceFactory);
        Assert.notNull(mds);
        Assert.notNull(systemSettingsRepository);
        this.domainServiceFactory = domainServiceFactory;
        this.metaDataDefinitionService = mds;
        this.systemSettingsRepository = systemSettingsRepository;
    }

    @Override
    public Optional<DomainService> reloadFeatureDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(metaDataDefinitionService.getServiceByModelType("LicensedFeature"))
                .filter(mds -> adapterServiceExist())
                .filter(mds -> isAnyProductActive())
                .map(mds -> domainServiceFactory.getInternalNoInterception(mds.getServiceConfiguration().getPath()));
        // Overwrites with null whenever a filter rejects, so getBestFeatureDomainService then
        // falls back to the internal service instead of keeping a previous one.
        featureDomainService = optional.orElse(null);
        return optional;
    }

    @Override
    public Optional<DomainService> getFeatureDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(featureDomainService);
        // While the conditions stay unmet, every call repeats the full reload.
        if (!optional.isPresent()) {
            optional = reloadFeatureDomainService();
        }
        return optional;
    }

    @Override
    public DomainService getInternalFeatureDomainService() {
        internalFeatureDomainService = Optional.ofNullable(internalFeatureDomainService).orElseGet(() -> domainServiceFactory.getInternalNoInterception("internallicensedfeatures"));
        return internalFeatureDomainService;
    }

    @Override
    public DomainService getBestFeatureDomainService() {
        // Reads the field without reloading, so until some caller runs a reload method this
        // returns the internal service.
        return Optional.ofNullable(featureDomainService).orElseGet(this::getInternalFeatureDomainService);
    }

    @Override
    public DomainService reloadBestFeatureDomainService() {
        return reloadFeatureDomainService().orElseGet(this::getInternalFeatureDomainService);
    }

    private boolean adapterServiceExist() {
        return domainServiceFactory.exists("adapterlicensedfeatures");
    }

    private boolean isAnyProductActive() {
        // A missing licensing configuration counts as no active product, and so does an
        // activated-product count of 0.
        return Optional.ofNullable(systemSettingsRepository.getSystemSettings().getLicensingConfiguration())
                .map(conf -> conf.getActivatedProductsCount() > 0L)
                .orElse(false);
    }

}

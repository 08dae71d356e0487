/*
 * Selects the service for licensed-feature records. The get methods reuse a held result, reload
 * re-resolves, and the Best variants fall back to the internal service.
 */
package com.valtarex.mtp.core.module.licensing.support;

import com.valtarex.mtp.core.generic.service.DomainService;

import java.util.Optional;

public interface LicensedFeatureServiceResolver {

    Optional<DomainService> getFeatureDomainService();

    Optional<DomainService> reloadFeatureDomainService();

    DomainService getInternalFeatureDomainService();

    DomainService getBestFeatureDomainService();

    DomainService reloadBestFeatureDomainService();

}

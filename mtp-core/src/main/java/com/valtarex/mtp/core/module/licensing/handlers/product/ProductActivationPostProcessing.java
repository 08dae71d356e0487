package com.valtarex.mtp.core.module.licensing.handlers.product;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.model.common.SystemSettings;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

/**
 * Shared by the instance and collection handlers so both keep the stored count the same way. A
 * product counts as activated when availableCount is below licenseCount: 3 of 5 counts, 5 of 5
 * does not. Missing fields read as 0 and are not counted.
 */
public interface ProductActivationPostProcessing {

    /**
     * Compute the activated product count, store it in the system settings and refresh licensing
     */
    default JsonNode postProcess(JsonNode result, DomainService productService,
            InternalLicensingManager licensingManager,
            SystemSettingsRepository systemSettingsRepository) {
        // Compute the updated value of the activated product(s) count
        long activatedProductsCount =
                QueryResultHelper.stream(productService, null)
                        .filter(p -> p.path("availableCount").asInt() < p.path("licenseCount").asInt())
                        .count();
        // Update the system settings (if a licensing configuration already exists)
        SystemSettings ss = systemSettingsRepository.getSystemSettings();
        // With no licensing configuration nothing is written, but licensing is still reinitialized
        // below.
        Optional.ofNullable(ss.getLicensingConfiguration()).ifPresent(lc -> {
            lc.setActivatedProductsCount(activatedProductsCount);
            ss.setLicensingConfiguration(lc);
            systemSettingsRepository.setSystemSettings(ss);
        });
        // update feature manager as well
        licensingManager.initializeLicensing();
        return result;
    }
}

/*
 * Extends LicensingManager with internal operations: rebuilding the licensing caches, reading and
 * saving the licensing configuration, extending the grace period, and accessing licensing caches
 * by name.
 */
package com.valtarex.mtp.core.module.licensing.support;

import com.valtarex.mtp.core.licensing.LicensingManager;
import com.valtarex.mtp.core.model.common.LicensingConfiguration;

import java.util.Map;
import java.util.Optional;

import org.springframework.cache.Cache;

public interface InternalLicensingManager extends LicensingManager {

    void initializeLicensing();

    Optional<LicensingConfiguration> getLicensingConfiguration();

    <K, V> Map<K, V> getCacheMap(String cache);

    Cache getCache(String cache);

    void setLicensingConfiguration(LicensingConfiguration l);

    void extendGracePeriod();

}

/*
 * Builds every licensing cache name from two prefixes so related caches share a dotted root; the
 * features prefix itself begins with the general prefix.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class LicensingCacheProperties {

    //prefix for licensing cache
    public static final String LICENSING_CACHE_PREFIX = "mtp.licensing.cache";
    public static final String LICENSING_FEATURES_CACHE_PREFIX = "mtp.licensing.cache.features";

    // names for licensing caches
    public static final String COLLECTIONS_CACHE_NAME = LicensingCacheProperties.LICENSING_CACHE_PREFIX;

    /**
     * Equals the features prefix; the internal cache becomes mtp.licensing.cache.features.internal
     * and the map cache mtp.licensing.cache.features.map.
     */
    public static final String FEATURES_CACHE_NAME = LicensingCacheProperties.LICENSING_FEATURES_CACHE_PREFIX;
    public static final String INTERNAL_FEATURES_CACHE_NAME = LicensingCacheProperties.LICENSING_FEATURES_CACHE_PREFIX + ".internal";
    public static final String FEATURES_MAP_CACHE = LicensingCacheProperties.LICENSING_FEATURES_CACHE_PREFIX + ".map";

    /**
     * Appends .model to the general prefix, giving mtp.licensing.cache.model.
     */
    public static final String LICENSED_MODEL_CACHE = LicensingCacheProperties.LICENSING_CACHE_PREFIX + ".model";

    public static final String LICENSING_CONFIGURATION_CACHE = LicensingCacheProperties.LICENSING_CACHE_PREFIX + ".configuration";

    protected LicensingCacheProperties() {
        // constants class do not initialize
    }

}

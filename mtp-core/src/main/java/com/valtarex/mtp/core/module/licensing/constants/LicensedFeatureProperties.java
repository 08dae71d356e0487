/*
 * Holds the base entity name and the count, feature-version and name keys for licensed features,
 * which the extended feature class builds on.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class LicensedFeatureProperties {
    
    public static final String ENTITY_NAME = "LicensedFeature";

    public static final String ATTR_COUNT = "count";
    public static final String ATTR_FEATURE_VERSION = "featureVersion";
    public static final String ATTR_NAME = "name";

    protected LicensedFeatureProperties() {
        // constants class do not initialize
    }

}

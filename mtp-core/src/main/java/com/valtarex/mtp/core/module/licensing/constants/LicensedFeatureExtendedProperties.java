/*
 * Extends the licensed-feature keys with two path segments and with acquire, release and
 * release-all action names, each paired with an adapter-prefixed variant, plus result and usage
 * keys.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public class LicensedFeatureExtendedProperties extends LicensedFeatureProperties  {

    public static final String EXTENDED_PATH = "adapterlicensedfeatures";
    public static final String INTERNAL_PATH = "internallicensedfeatures";
    
    public static final String ACTION_ACQUIRE = "acquire";
    public static final String ADAPTER_ACTION_ACQUIRE = "adapteracquire";
    
    /**
     * Keys under which an acquire result carries its status and its feature.
     */
    public static final String ACTION_ACQUIRE_RESULT_STATUS = "status";
    public static final String ACTION_ACQUIRE_RESULT_FEATURE = "feature";

    public static final String ACTION_RELEASE = "release";
    public static final String ADAPTER_ACTION_RELEASE = "adapterrelease";

    public static final String ACTION_RELEASE_ALL = "releaseall";
    public static final String ADAPTER_ACTION_RELEASE_ALL = "adapterreleaseall";

    public static final String ATTR_USED_COUNT = "usedCount";
    
    /**
     * Entity name for internal features, kept apart from the inherited ENTITY_NAME.
     */
    public static final String INTERNAL_ENTITY_NAME = "InternalLicensedFeature";

    protected LicensedFeatureExtendedProperties() {
        // constants class do not initialize
    }

}

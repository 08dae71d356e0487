/*
 * Names the licensed capability entity and its capability-name key, inheriting the feature-type
 * and name keys from the basic structure class.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class LicensedCapabilityProperties extends BasicLicensedStructureProperties {

    public static final String ENTITY_NAME = "LicensedCapability";

    public static final String ATTR_CAPABILITY_NAME = "capabilityName";

    protected LicensedCapabilityProperties() {
        // constants class do not initialize
    }

}

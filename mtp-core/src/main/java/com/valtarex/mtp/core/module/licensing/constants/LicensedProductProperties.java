/*
 * Holds the base entity name and attribute keys for licensed products: activation and entitlement
 * identifiers, counts, product name and version, and validity with its time window.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class LicensedProductProperties {

    public static final String ENTITY_NAME = "LicensedProduct";

    public static final String ATTR_ACTIVATION_ID = "activationId";
    /**
     * Available count and license count are separate attributes, so one value never stands in for
     * the other.
     */
    public static final String ATTR_AVAILABLE_COUNT = "availableCount";
    public static final String ATTR_ENTITLEMENT_ID = "entitlementId";
    public static final String ATTR_LICENSE_COUNT = "licenseCount";
    public static final String ATTR_PRODUCT_NAME = "productName";
    public static final String ATTR_PRODUCT_VERSION = "productVersion";
    public static final String ATTR_VALID = "valid";
    /**
     * The validity window is held in two timestamp attributes, separate from the valid flag.
     */
    public static final String ATTR_VALID_FROM_TIMESTAMP = "validFromTimestamp";
    public static final String ATTR_VALID_TO_TIMESTAMP = "validToTimestamp";

    protected LicensedProductProperties() {
        // constants class do not initialize
    }

}

package com.valtarex.mtp.core.licensing;

/**
 * Represents a single licensing feature.
 *
 */
public interface LicensedFeature {
    /**
     * The name of the licensed feature. Uniquely identifies the customer's purchased product.
     *
     * @return The name of the licensed feature
     */
    String getId();

    /**
     * The display name of the licensed feature. It formally identifies the product sold to the customer.
     *
     * @return The display name of the licensed feature
     */
    String getName();

    /**
     * The version of the feature represented in the licensed feature class. The license key contains the supported licensed version, and this value
     * indicates what version is actually installed on this particular product.
     *
     * @return The version of the feature represented in the licensed feature
     */
    String getFeatureVersion();

    /**
     * The number of licensed features that are enabled.
     *
     * @return The number of licensed features
     */
    long getCount();
}

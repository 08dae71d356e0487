package com.valtarex.mtp.core.licensing;

import java.util.Collection;
import java.util.Set;

/**
 *
 * Manages the state of the licenses for this product.
 *
 */
public interface LicensingManager {
    /**
     * Returns true if the features have been initialized with the add-on service.
     *
     * @return true if features have been initialized
     */
    boolean areFeaturesInitialized();

    /**
     * Returns true if the licensing feature is available for this product.
     *
     * @return true if the licensing feature is available
     */
    boolean isLicensingInitialized();

    /**
     * Checks if the add-on service is present.
     */
    void validateAdapterIsPresent();

    /**
     * Returns true if the add-on service is present.
     *
     * @return true if add-on service is present
     */
    boolean isAdapterPresent();

    /**
     * Returns a collection of all features reported by the add on.
     *
     * @return a collection of LicensedFeature objects.
     */
    Collection<LicensedFeature> getAllFeatures();

    /**
     * Returns a collection of all features with a specified ID reported by the add on. Note that there may be more than one feature of a particular
     * type.
     *
     * @param featureId
     *            the features name
     * @return a collection of LicensedFeature objects.
     */
    Collection<LicensedFeature> getFeatures(String featureId);

    /**
     * Determines if a model is currently licensed.
     *
     * @param modelType
     *            the model type
     * @return true if this model is licensed for use
     */
    boolean isModelLicensed(String modelType);

    /**
     * Removes model types which are not valid for this product.
     *
     * @param types
     *            the types
     * @return the resulting model types
     */
    Set<String> reduceModelTypesToLicensedModelTypes(Collection<String> types);

    /**
     * Should be invoked at startup. Will gracefully initiate lockdown mode if
     * the license has expired.
     */
    void checkGracePeriod();

    /**
     * Returns true if the license has expired and if the grace period has been
     * exceeded...
     *
     * @return true if the grace period has been exceeded for the license
     */
    boolean isGracePeriodExceeded();
}

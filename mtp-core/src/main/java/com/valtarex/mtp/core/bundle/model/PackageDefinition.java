package com.valtarex.mtp.core.bundle.model;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Top level descriptor of a mtp package
 *
 */
public abstract class PackageDefinition {

    /**
     * Returns the name of the package
     *
     * @return
     */
    public abstract String getPackageName();

    /**
     * @return id of the record in the repository
     */
    public abstract String getRecordId();

    /**
     * @return the name of the property used as a key identifier for the package
     */
    public abstract String getKeyIdentifier();

    /**
     * @return the value of the key identifier for the package
     */
    public abstract String getKeyIdentifierValue();

    /**
     * Returns the name of the directory where the package is exploded
     *
     * @param mtpPath the parent directory of the exploded directory
     * @return the exploded package directory
     */
    public abstract String getExplodedDirectory(String mtpPath);

    /**
     * Setter used by the {@link PackageRepository} to store the original archive data
     *
     * @param originalData
     */
    public abstract void setOriginalData(JsonNode originalData);

    /**
     * Getter used to provide access to the original archive data
     *
     * @return
     */
    public abstract JsonNode getOriginalData();

    /**
     * Returns the version of the platform the package is targeting
     *
     * @return
     */
    public abstract String getPlatformVersion();

    /**
     * Returns the product of the platform the package is targeting
     *
     * @return
     */
    public abstract String getPlatformProduct();
}

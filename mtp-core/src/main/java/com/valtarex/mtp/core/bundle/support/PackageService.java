package com.valtarex.mtp.core.bundle.support;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Lifecycle of the zip packages of one kind (plugins, applications). Add and update return the
 * stored definition node.
 */
public interface PackageService {

    /**
     * Adds the package and starts what it brings.
     */
    JsonNode addPackage(byte[] packageData);

    JsonNode addPackage(byte[] packageData, boolean start);

    /**
     * Replaces the package stored under the record id with the new one.
     */
    JsonNode updatePackage(String id, byte[] packageData);

    JsonNode updatePackage(String id, byte[] packageData, boolean start);

    /**
     * Deletes the package described by the stored definition node.
     */
    void deletePackage(JsonNode definition);

    /**
     * Adds the package read from a file. A failure is logged, not thrown.
     *
     * @param delete whether the file is deleted afterwards
     * @param start  whether what the package brings is started
     */
    void addPackageFromFile(String packagePath, boolean delete, boolean start);

    /**
     * Adds every zip file of the directory, as {@link #addPackageFromFile(String, boolean, boolean)}.
     */
    void addPackagesInDirectory(String directory, boolean delete, boolean start);

    /**
     * @return the stored definition nodes
     */
    List<JsonNode> getPackages();

    int getPackageCount();

    /**
     * Reads an uploaded package; a read failure is thrown with the given error.
     */
    byte[] getBytes(MultipartFile file, MtpCoreError error);
}

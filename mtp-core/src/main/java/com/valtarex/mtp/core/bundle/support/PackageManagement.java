package com.valtarex.mtp.core.bundle.support;

import com.valtarex.mtp.core.bundle.filesystem.PackageFileSystemOperations;
import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.bundle.storage.PackageRepository;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.multipart.MultipartFile;

/**
 * Base of the package services: reads packages from files and uploads, extracts their definition
 * through the descriptor named by the subclass, and lists what the subclass repository holds.
 */
public abstract class PackageManagement implements PackageService {

    private static final Logger LOG = LoggerFactory.getLogger(PackageManagement.class);

    @Autowired
    private PackageFileSystemOperations fileOperations;

    /**
     * @return the repository of the definitions of this kind of package
     */
    public abstract PackageRepository<? extends PackageDefinition> getPackageRepo();

    /**
     * @return the file name of the descriptor at the root of the package, e.g. "plugin.json"
     */
    public abstract String getDescriptorName();

    /**
     * Reads the descriptor of the package into a definition that keeps the descriptor node as its
     * original data.
     */
    public PackageDefinition extractDefinition(byte[] packageData) {
        JsonNode descriptor = fileOperations.extractDescriptor(packageData, getDescriptorName());
        if (descriptor == null) {
            throw new MtpCoreRuntimeException(MtpCoreError.PACKAGE_DESCRIPTOR_EXTRACT_FAILED, getDescriptorName());
        }
        return getPackageRepo().createDefinition(descriptor);
    }

    @Override
    public void addPackageFromFile(String packagePath, boolean delete, boolean start) {
        LOG.info("Adding package from file {}", packagePath);
        try {
            addPackage(fileOperations.readAllBytes(packagePath), start);
        } catch (Exception e) {
            // The add raised its own audit event; one bad file must not stop the others.
            LOG.error("Unable to add package from file {}", packagePath, e);
        } finally {
            if (delete) {
                fileOperations.deleteQuietly(packagePath);
            }
        }
    }

    @Override
    public void addPackagesInDirectory(String directory, boolean delete, boolean start) {
        File[] files = fileOperations.getZipFiles(directory);
        if (files == null) {
            return;
        }
        // Sorted by name so that the order does not depend on the file system.
        Arrays.sort(files);
        for (File file : files) {
            addPackageFromFile(file.getPath(), delete, start);
        }
    }

    @Override
    public List<JsonNode> getPackages() {
        return getPackageRepo().findAllDefinitionNodes();
    }

    @Override
    public int getPackageCount() {
        return getPackages().size();
    }

    @Override
    public byte[] getBytes(MultipartFile file, MtpCoreError error) {
        try {
            return file.getBytes();
        } catch (IOException e) {
            LOG.error("Unable to read the uploaded package {}", file.getOriginalFilename(), e);
            throw new MtpCoreRuntimeException(e, error);
        }
    }
}

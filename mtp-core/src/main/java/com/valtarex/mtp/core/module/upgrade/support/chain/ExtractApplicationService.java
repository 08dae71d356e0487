/*
 * Reads the single package in the applications folder, extracts its definition and looks up an
 * installed package with the same key. It then records the package's version as the new version
 * and, when one is installed, that package's version as the current version.
 */
package com.valtarex.mtp.core.module.upgrade.support.chain;

import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.module.app.support.ApplicationsManagement;
import com.valtarex.mtp.core.module.upgrade.model.UpgradeMetadataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractApplicationService extends AbstractUpgradeManagerService {

    @Autowired
    private ApplicationsManagement applicationsManagement;

    @Override
    void execute(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        String applicationFile = getFirstFileFromFolder(rootUpgradeFolder + "applications/");

        byte[] applicationPackage = readBytesFromFile(applicationFile);
        PackageDefinition newPackageDef = applicationsManagement.extractDefinition(applicationPackage);
        JsonNode existingNode = applicationsManagement.getPackageRepo().findDefinitionNodeByKey(newPackageDef.getKeyIdentifier(), newPackageDef.getKeyIdentifierValue());

        // If the package data has no version field, path gives a missing node and asText yields an
        // empty string.
        definition.setNewVersion(newPackageDef.getOriginalData().path("version").asText());

        // When nothing is installed under this key, the current version is left as it was before
        // this step.
        if (existingNode != null) {
            definition.setCurrentVersion(existingNode.path("version").asText());
        }
    }
}

/*
 * Installs the single application package from the applications folder. It extracts the package
 * definition and looks up an installed package by the same key: if none exists, the package is
 * added; otherwise the installed record is updated in place using its record id. Failures from the
 * application management calls are not caught here, so they stop the chain.
 */
package com.valtarex.mtp.core.module.upgrade.support.chain;

import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.module.app.support.ApplicationsManagement;
import com.valtarex.mtp.core.module.upgrade.model.UpgradeMetadataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpgradeApplicationService extends AbstractUpgradeManagerService {

    private static final Logger LOG = LoggerFactory.getLogger(UpgradeApplicationService.class);
    @Autowired
    private ApplicationsManagement applicationsManagement;

    @Override
    void execute(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        String applicationFile = getFirstFileFromFolder(rootUpgradeFolder + "applications/");

        // The package bytes are read once and reused both to extract the definition and for the
        // add or update call.
        addApplication(readBytesFromFile(applicationFile));
    }

    private void addApplication(byte[] applicationPackage) {
        PackageDefinition newPackageDef = applicationsManagement.extractDefinition(applicationPackage);
        JsonNode existingNode = applicationsManagement.getPackageRepo().findDefinitionNodeByKey(newPackageDef.getKeyIdentifier(), newPackageDef.getKeyIdentifierValue());
        // The key identifier and its value from the new package decide whether this counts as an
        // add or an update.
        if(existingNode == null) {
            LOG.info("Could not find previous existing applications. Will try an Add");
            applicationsManagement.addApplication(applicationPackage);
        } else {
            LOG.info("Found previous existing applications. Will try an Update");
            // The stored node is turned back into a definition only to get its record id, which
            // tells the update which installed record to replace.
            PackageDefinition oldPackageDef = applicationsManagement.getPackageRepo().createDefinition(existingNode);
            applicationsManagement.updateApplication(oldPackageDef.getRecordId(), applicationPackage);
        }
    }

}

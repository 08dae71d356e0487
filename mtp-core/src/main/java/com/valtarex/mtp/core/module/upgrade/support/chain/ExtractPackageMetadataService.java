/*
 * Reads upgrade-package.json from the root upgrade folder, parses it into a JSON tree and copies
 * six package fields onto the shared definition. A read failure becomes an upgrade read error and
 * a parse failure becomes a metadata parse error, and either one stops the chain at this step.
 */
package com.valtarex.mtp.core.module.upgrade.support.chain;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.upgrade.model.UpgradeMetadataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ExtractPackageMetadataService extends AbstractUpgradeManagerService {

    private static final Logger LOG = LoggerFactory.getLogger(ExtractPackageMetadataService.class);

    @Override
    void execute(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        populateDefinition(rootUpgradeFolder, definition);
    }

    /**
     * Missing fields do not fail here: path returns a missing node, so asText yields an empty
     * string and asBoolean yields false. For example, a file without allowedDowngrade leaves
     * downgrades disallowed.
     */
    private void populateDefinition(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        JsonNode definitionNode = extractDefinition(rootUpgradeFolder);

        definition.setPackageVersion(definitionNode.path("packageVersion").asText());
        definition.setDisplayName(definitionNode.path("displayName").asText());
        definition.setAllowedDowngrade(definitionNode.path("allowedDowngrade").asBoolean());
        definition.setVendor(definitionNode.path("vendor").asText());
        definition.setDescription(definitionNode.path("description").asText());
        definition.setPackageIdentifier(definitionNode.path("packageIdentifier").asText());
    }

    private JsonNode extractDefinition(String rootUpgradeFolder) {
        // The metadata file sits directly in the root folder, not in a subfolder, so no
        // single-file lookup is needed.
        byte[] packageDefinition = readBytesFromFile(rootUpgradeFolder + "upgrade-package.json");

        return convertToNode(packageDefinition);
    }

    private JsonNode convertToNode(byte[] packageMetadata) {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(packageMetadata);

            return JsonUtil.loadJson(byteStream);
        }
        catch (IOException e) {
            LOG.info("Unable to parse package metadata", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.FILE_METADATA_PARSE);
        }
    }
}

/*
 * Reads the core and managed-element schema files from a given loader directory. It can also find
 * the newest versions of them: it parses the autoload configuration, takes the latest upgrade
 * entry, and resolves that entry's schema location under the autoload root. Both files sit in a
 * fixed subdirectory with fixed names, so the location only changes the base directory.
 */
package com.valtarex.mtp.core.upgrader.core;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.bundle.filesystem.FileUtils;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.upgrader.LoadAndUpgradeUtil;
import com.valtarex.mtp.core.upgrader.model.LoadAndUpgradeConfiguration;
import com.valtarex.mtp.core.upgrader.model.Upgrade;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.springframework.stereotype.Component;

@Component
public class CoreSchemasFileLoader {

    /**
     * The auto-load processor uses AUTOLOAD_ROOT as the root location it hands to the loader; the
     * configuration file sits directly inside that root.
     */
    public static final String AUTOLOAD_ROOT = "/autoload";
    public static final String AUTOLOAD_LOCATION = "/autoload/loadAndUpgradeConfiguration.json";

    private static final String CORE_SCHEMAS_DIR = "core_schemas/";
    private static final String CORE_SCHEMA_LOC = CORE_SCHEMAS_DIR + "core-schema-v1.json";
    private static final String MANAGED_ELEMENT_SCHEMA_LOC =
            CORE_SCHEMAS_DIR + "managed-element-schema-v1.json";

    public JsonNode getCoreSchema(String upgraderLocation) {
        // The relative path core_schemas/core-schema-v1.json is resolved against upgraderLocation.
        return FileUtils.extractPayload(CORE_SCHEMA_LOC, upgraderLocation);
    }

    public JsonNode getManagedElementSchema(String upgraderLocation) {
        return FileUtils.extractPayload(MANAGED_ELEMENT_SCHEMA_LOC, upgraderLocation);
    }

    /**
     * Loads and parses the configuration file again on every call, with nothing cached. An
     * IOException is wrapped with the internal-server-error code.
     */
    private Upgrade getLatestUpgrader() {
        try {
            JsonNode configNode = JsonUtil.loadJson(AUTOLOAD_LOCATION);
            LoadAndUpgradeConfiguration config =
                    LoadAndUpgradeUtil.getLoadAndUpgradeConfiguration(configNode);
            return LoadAndUpgradeUtil.getLatestUpgrader(config);
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }

    public JsonNode getLatestCoreSchema() {
        Upgrade latestUpgrader = getLatestUpgrader();
        // A latest upgrade with schemasLoaderLocation "v2" is read from the directory built from
        // "/autoload" and "v2".
        return getCoreSchema(
                FileUtils.makeDirPath(AUTOLOAD_ROOT, latestUpgrader.getSchemasLoaderLocation()));
    }

    public JsonNode getLatestManagedElementSchema() {
        Upgrade latestUpgrader = getLatestUpgrader();
        return getManagedElementSchema(
                FileUtils.makeDirPath(AUTOLOAD_ROOT, latestUpgrader.getSchemasLoaderLocation()));
    }

}

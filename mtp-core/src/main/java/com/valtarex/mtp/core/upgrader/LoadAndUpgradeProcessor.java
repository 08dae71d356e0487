/*
 * Drives the install and upgrade of a component's data from a JSON configuration. processUpgrade
 * compares the installed and incoming versions and, for an update, walks the sorted upgrade path.
 * Each step that applies runs its pre-swap modifications, an optional schema swap and its
 * post-swap modifications, all between the SchemaHandler's before and after hooks.
 * processNewInstall loads only the latest upgrader's schemas plus the initial data.
 * swapSchemasWithLatest swaps in the latest schemas and runs no modifications. The upgrade and
 * install paths return the version reached, or null when nothing was applied.
 */
package com.valtarex.mtp.core.upgrader;

import com.valtarex.mtp.core.bundle.filesystem.FileUtils;
import com.valtarex.mtp.core.dataloader.FileDataLoader;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.support.EvalPluginVersion;
import com.valtarex.mtp.core.module.plugin.support.PluginValidator;
import com.valtarex.mtp.core.upgrader.model.LoadAndUpgradeConfiguration;
import com.valtarex.mtp.core.upgrader.model.Upgrade;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.zafarkhaja.semver.Version;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LoadAndUpgradeProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoadAndUpgradeProcessor.class);

    @Autowired
    private FileDataLoader dataLoader;

    @Autowired
    private ModificationProcessor modificator;

    @Autowired
    private PluginValidator pluginValidator;


    public String processUpgrade(SchemaHandler schemaHandler, String existingVersion, String incomingVersion, JsonNode configNode, String rootLocation) {
        LOGGER.debug("Processing upgrade configuration {}", configNode);

        LoadAndUpgradeConfiguration config = LoadAndUpgradeUtil.getLoadAndUpgradeConfiguration(configNode);
        EvalPluginVersion evalVersion = pluginValidator.compareVersions(existingVersion, incomingVersion);
        // When compareVersions reports no update, nothing is loaded and null is returned.
        if (evalVersion.isUpdate()) {
            LOGGER.info("This is an upgrade from version {} to {}", existingVersion, incomingVersion);

            // The parsed Version objects from the comparison are passed on, not the raw strings.
            return performUpgrade(schemaHandler, evalVersion.getExistingVersion(), evalVersion.getIncomingVersion(), config, rootLocation, evalVersion.isPrereleaseUpdate());
        } else {
            LOGGER.info("No need to upgrade, component already at version {}", incomingVersion);
        }
        return null;
    }

    public void swapSchemasWithLatest(SchemaHandler schemaHandler, JsonNode configNode, String rootLocation) {
        LOGGER.debug("Processing a schema swap with configuration {}", configNode);
        LoadAndUpgradeConfiguration config = LoadAndUpgradeUtil.getLoadAndUpgradeConfiguration(configNode);
        // getLatestUpgrader sorts the configuration's upgrade path in place. With an empty path it
        // returns null and no swap happens.
        Upgrade latestUpgrader = LoadAndUpgradeUtil.getLatestUpgrader(config);

        if (latestUpgrader != null) {
            schemaHandler.swapSchemas(FileUtils.joinPath(rootLocation, latestUpgrader.getSchemasLoaderLocation()), config.getOwner());
        }
    }

    public String processNewInstall(SchemaHandler schemaHandler, JsonNode configNode, String rootLocation) {
        LOGGER.debug("Processing new install configuration {}", configNode);

        return performNewInstall(schemaHandler, rootLocation, LoadAndUpgradeUtil.getLoadAndUpgradeConfiguration(configNode));
    }

    /**
     * Returns the latest version only when schemas are loaded. performNewInstall ignores this
     * result and takes the version itself.
     */
    private String addLatestSchemas(Upgrade latestUpgrader, String rootLocation, String owner) {
        if (latestUpgrader != null && latestUpgrader.getSchemasLoaderLocation() != null) {
            dataLoader.loadData(latestUpgrader.getSchemasLoaderLocation(), rootLocation, owner);
            return latestUpgrader.getVersion();
        }

        return null;
    }

    private String performUpgrade(SchemaHandler schemaHandler, Version curVersion, Version inVersion, LoadAndUpgradeConfiguration config, String rootLocation, boolean isPrereleaseUpgrade) {
        String versionUpgradedTo = null;

        // Throws before any step is applied if the installed version is below the configured
        // minimum.
        validateMinimumVersion(config, curVersion);

        // The loop assumes comparator order, so versionUpgradedTo ends at the last step applied.
        LoadAndUpgradeUtil.sortUpgraders(config);

        for (Upgrade upgrade : config.getUpgradePath()) {
            Version version = Version.valueOf(upgrade.getVersion());
            // A step applies when its version is at most the incoming version and either above the
            // current one, or has the same normal version during a prerelease update. Example:
            // current 1.6.0, incoming 1.12.0, steps 1.6.0, 1.7.0, 1.12.0, 1.13.0. Here 1.7.0 and
            // 1.12.0 run, 1.6.0 is not above current, and 1.13.0 is above incoming.
            if (inVersion.greaterThanOrEqualTo(version) &&
                    (curVersion.lessThan(version) || (curVersion.getNormalVersion().equals(version.getNormalVersion()) && isPrereleaseUpgrade))) {
                LOGGER.info("Going to apply upgrade from version {} to {}", curVersion, upgrade.getVersion());
                schemaHandler.beforePreSwapSchemasMods(config.getOwner());

                modificator.apply(upgrade.getPreSchemaSwapModifications(), rootLocation, config.getOwner());

                // A step without a schemas location skips only the swap, and both modification
                // lists still run.
                if (StringUtils.isNotEmpty(upgrade.getSchemasLoaderLocation())) {
                    schemaHandler.swapSchemas(FileUtils.joinPath(rootLocation, upgrade.getSchemasLoaderLocation()), config.getOwner());
                }

                modificator.apply(upgrade.getPostSchemaSwapModifications(), rootLocation, config.getOwner());

                schemaHandler.afterPostSwapSchemasMods(config.getOwner());

                // After the loop this holds the last applied step's version, or null if no step
                // matched.
                versionUpgradedTo = version.toString();
            } else {
                LOGGER.info("Going to skip upgrade with version {}", upgrade.getVersion());
            }
        }

        return versionUpgradedTo;
    }

    private String performNewInstall(SchemaHandler schemaHandler, String rootLocation, LoadAndUpgradeConfiguration config) {
        LOGGER.debug("This is a new installation");
        Upgrade latestUpgrader = LoadAndUpgradeUtil.getLatestUpgrader(config);
        String latestVersion = null;

        if (latestUpgrader != null) {
            // Clean-up runs before the latest schemas are loaded.
            schemaHandler.preCleanInstall(FileUtils.joinPath(rootLocation, latestUpgrader.getSchemasLoaderLocation()));
            addLatestSchemas(latestUpgrader, rootLocation, config.getOwner());
            latestVersion = latestUpgrader.getVersion();
        }

        // Initial data is loaded after the schemas, and it is loaded even when the configuration
        // has no upgraders.
        if (config.getInitDataLoaderLocation() != null) {
            dataLoader.loadData(config.getInitDataLoaderLocation(), rootLocation, config.getOwner());
        }
        return latestVersion;
    }

    private void validateMinimumVersion(LoadAndUpgradeConfiguration config, Version curVersion) {
        Version minVersion = Version.valueOf(config.getMinimumSupportedVersion());

        // A current version equal to the minimum is accepted.
        if (curVersion.lessThan(minVersion)) {
            throw new MtpCoreRuntimeException(MtpCoreError.UPGRADER_VERSION_TOO_SMALL, curVersion, minVersion);
        }
    }
}

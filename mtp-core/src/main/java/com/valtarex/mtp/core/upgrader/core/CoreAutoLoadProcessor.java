/*
 * Runs the autoload step of startup when the settings repository reports the database as OK. It
 * reads the autoload configuration JSON and passes it to the load-and-upgrade processor, which
 * does a new install when no current version is known and an upgrade otherwise. Around that call
 * it records progress in the system settings. Before the work it sets the database state to
 * upgrading and attaches a running report; afterwards it writes either OK with the incoming
 * version, or an interrupted state with the old version and an error report. A failure reading the
 * configuration file is rethrown; exceptions raised by the install or upgrade itself are recorded
 * and logged instead.
 */
package com.valtarex.mtp.core.upgrader.core;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.config.error.JsonErrorBuilder;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.model.common.SystemSettings;
import com.valtarex.mtp.core.model.common.UpgradeReport;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.upgrader.LoadAndUpgradeProcessor;
import com.valtarex.mtp.core.upgrader.SchemaHandler;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CoreAutoLoadProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(CoreAutoLoadProcessor.class);

    @Autowired
    private LoadAndUpgradeProcessor loader;

    @Autowired
    private CoreSchemaHandler coreSchemaHandler;

    @Autowired
    private SystemSettingsRepository system;

    @Autowired
    private JsonErrorBuilder builder;

    /**
     * A null currentVersion means nothing is installed yet. When the database is not OK, no file
     * is read and the settings are left untouched.
     */
    public void processAutoload(String currentVersion, String incomingVersion) {
        if (system.isDbOk()) {
            LOGGER.info("Processing Autoloaded data...");
            try {
                JsonNode autoLoadNode = JsonUtil.loadJson(CoreSchemasFileLoader.AUTOLOAD_LOCATION);
                processConfiguration(coreSchemaHandler, currentVersion, incomingVersion, autoLoadNode,
                        CoreSchemasFileLoader.AUTOLOAD_ROOT);
            } catch (IOException e) {
                LOGGER.error("Unable to process autoloaded data");
                // The IOException is kept as the cause of the runtime exception, which carries the
                // internal-server-error code.
                throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
            }
        } else {
            LOGGER.warn("Skipping Autoloaded data, the DB is not OK.");
        }
    }

    private void processConfiguration(SchemaHandler schemaHandler, String currentVersion,
                                      String incomingVersion, JsonNode configNode,
                                      String rootLocation) {

        // This runs outside the try block. Anything thrown while recording the running state
        // therefore reaches the caller instead of being written as an error report.
        initSystemSettingsForUpgrade(currentVersion, incomingVersion);

        try {

            LOGGER.debug("Processing upgrader configuration {}", configNode);

            // Only null selects a new install; any other value, even an empty string, goes down
            // the upgrade path.
            if (currentVersion == null) {
                LOGGER.info("This is a new installation");
                loader.processNewInstall(schemaHandler, configNode, rootLocation);
            } else {
                LOGGER.info("Try to upgrade with configuration {}", configNode);
                loader.processUpgrade(schemaHandler, currentVersion, incomingVersion, configNode,
                        rootLocation);
            }

            LOGGER.info("Completed upgrader configuration");
            // On success the incoming version becomes the system version and the report's error
            // text is set to an empty string.
            updateSystemSettingsAfterUpgrade(SystemSettings.DBState.OK, incomingVersion,
                    UpgradeReport.State.COMPLETED, "");
        } catch (Exception e) {
            // Any exception from the loader lands here. The system version stays at
            // currentVersion, which is null for a failed new install, and the error text is the
            // string form of the JSON error built from the exception.
            updateSystemSettingsAfterUpgrade(SystemSettings.DBState.ERROR_INTERRUPTED_UPGRADE, currentVersion,
                    UpgradeReport.State.ERROR, builder.build(e).toString() + "");
            LOGGER.error("Error during upgrader configuration", e);
        }
    }

    /**
     * Creates a fresh report for this run, replacing any earlier report. A new install to version
     * 2.0.0 is recorded as going from 0.0.0 to 2.0.0.
     */
    private void initSystemSettingsForUpgrade(String currentVersion, String incomingVersion) {
        SystemSettings ss = system.getSystemSettings();
        ss.setDbState(SystemSettings.DBState.UPGRADING);
        UpgradeReport upgradeReport = new UpgradeReport();
        upgradeReport.setState(UpgradeReport.State.RUNNING);
        upgradeReport.setFromVersion((currentVersion == null) ? "0.0.0" : currentVersion);
        upgradeReport.setToVersion(incomingVersion);
        ss.setUpgradeReport(upgradeReport);
        system.setSystemSettings(ss);
    }

    /**
     * Reads back the report stored by initSystemSettingsForUpgrade and changes only its state and
     * error. That method must have run first in the same pass, because the report is used here
     * without a null check.
     */
    private void updateSystemSettingsAfterUpgrade(SystemSettings.DBState dbState, String newSystemVersion,
                                                  UpgradeReport.State upgradeState, String upgradeError) {
        SystemSettings ss = system.getSystemSettings();
        ss.setDbState(dbState);
        ss.setSystemVersion(newSystemVersion);
        UpgradeReport upgradeReport = ss.getUpgradeReport();
        upgradeReport.setState(upgradeState);
        upgradeReport.setError(upgradeError);
        ss.setUpgradeReport(upgradeReport);
        system.setSystemSettings(ss);
    }

}

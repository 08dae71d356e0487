/*
 * Brings a node from startup to servicing: it waits until the Mongo health indicator reports UP,
 * clears local schema caches, and then does the rest while holding a database-wide lock. Under
 * that lock it deletes the unpacked content directories, then either seeds a first install
 * (settings, autoload, admin group links) or, when the code version is newer than the stored one,
 * stops every node, runs the autoload upgrade and restarts them. Finally it starts the core
 * lifecycle. Progress is reported step by step to the shared init tracker, which the request
 * filter reads to decide whether to let traffic through.
 */
package com.valtarex.mtp.core.init;

import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.common.executor.GenericExecutorService;
import com.valtarex.mtp.core.common.lock.GenericDBLockService;
import com.valtarex.mtp.core.init.lifecycle.CoreLifecycle;
import com.valtarex.mtp.core.init.lifecycle.SchemaCaches;
import com.valtarex.mtp.core.init.lifecycle.StartServicingTask;
import com.valtarex.mtp.core.init.lifecycle.StopServicingTask;
import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.valtarex.mtp.core.init.tracker.Tracker;
import com.valtarex.mtp.core.model.common.SystemSettings;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.tenant.TenantService;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.valtarex.mtp.core.upgrader.core.CoreAutoLoadProcessor;
import com.valtarex.mtp.core.util.TaskCorrelation;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.health.MongoHealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class Initializer {

    /**
     * Name of the database lock that lets only one node run the initialization at a time.
     */
    private static final String NODE_INITIALIZING_LOCK_NAME = "NODE_INITIALIZING";

    private static final int KNOWN_INIT_STEPS = 8;
    private static final Logger LOGGER = LoggerFactory.getLogger(Initializer.class);

    /**
     * Minutes, defaulting to 30; converted to milliseconds when the lock is requested, so 30
     * becomes 1,800,000.
     */
    @Value("${mtp.initializer.locktime.minutes: 30}")
    private int lockWaitTimeMinutes;

    /**
     * Minutes, defaulting to 3; converted the same way, so 3 becomes 180,000 ms.
     */
    @Value("${mtp.initializer.locktime.override.minutes: 3}")
    private int lockOverrideTimeMinutes;

    /**
     * Version of the running code; it is written into new settings and is the target of an
     * upgrade.
     */
    @Value("${mtp.generic.rest.apiVersion}")
    private String apiVersion;

    @Autowired
    private SystemSettingsRepository system;

    @Autowired
    private UserDetailsAccessor userDetailsAccessor;

    @Autowired
    private MongoHealthIndicator mongoHealthIndicator;

    @Autowired
    private PackagesDirConfig dirsConfig;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private CoreLifecycle coreLifecycle;

    @Autowired
    private GenericExecutorService executorService;

    @Autowired
    private CoreAutoLoadProcessor coreAutoLoadProcessor;

    @Autowired
    private SchemaCaches schemaCaches;

    @Autowired
    private GenericDBLockService dbLockService;

    private InitProgressTracker stateTracker;

    /**
     * The tracker is taken at construction with the count of known steps, so it can report
     * progress before any injected bean is used.
     */
    public Initializer() {
        stateTracker = InitProgressTracker.getInstance(KNOWN_INIT_STEPS);
    }

    /**
     * Steps run in order: the database must be reachable before the lock or settings are touched.
     * If initializeSystem throws, allDone is never reached and the tracker stays pending.
     */
    public void init() {
        stateTracker.setCurrentStep(Tracker.Step.INITIALIZING);
        waitForSystemToBeReady();
        initializeSystem();
        stateTracker.allDone();
    }

    /**
     * Each run gets a fresh correlation id, which later goes to the node tasks. Any failure is
     * logged and rethrown as an internal-server-error runtime exception.
     */
    void initializeSystem() {
        try {
            TaskCorrelation.setId(UUID.randomUUID().toString());
            LOGGER.info("Initializing Node...");
            // nuke local caches
            schemaCaches.clearLocal();
            synchronizedInitialization();
        } catch (Exception e) {
            LOGGER.error("Error initializing the system!!!", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Polls the health indicator every 5 seconds with no upper limit. An interruption is logged
     * and polling goes on.
     */
    private void waitForSystemToBeReady() {
        stateTracker.setCurrentStep(Tracker.Step.WAIT_FOR_DB);
        while (!Status.UP.equals(mongoHealthIndicator.health().getStatus())) {
            LOGGER.error("Mongo DB is not ready. {} ", mongoHealthIndicator.health());
            try {
                Thread.sleep(5000);
            }catch (InterruptedException e){
                LOGGER.error("Interrupted while waiting or Mongo to come up", e);
            }
        }
        stateTracker.done();
    }

    /**
     * The unlock sits in finally, so the lock is released even when cleanup, install, upgrade or
     * lifecycle start throws.
     */
    private boolean synchronizedInitialization() {
        dbLockService.tryLock(
                NODE_INITIALIZING_LOCK_NAME, lockWaitTimeMinutes * 60000L, lockOverrideTimeMinutes * 60000L);
        try {
            LOGGER.info("Starting synchronized Initialization ...");
            cleanup();
            // A missing settings document marks a new install, so this check must come before
            // oneTimeInitialization creates that document.
            boolean wasNewInstall = system.isNewInstall();
            boolean wasUpgrade = false;
            if (wasNewInstall) {
                oneTimeInitialization();
            } else {
                wasUpgrade = tryToUpgrade();
            }
            // The lifecycle is told whether the database was just created or upgraded; on a plain
            // restart both flags are false.
            coreLifecycle.start(wasNewInstall || wasUpgrade);
            LOGGER.info("Completed synchronized Initialization ...");
            return wasNewInstall;
        } finally {
            dbLockService.unlock(NODE_INITIALIZING_LOCK_NAME);
        }
    }

    /**
     * Upgrades only when the stored semantic version is lower than the code version. For example,
     * stored 1.2.0 and code 1.3.0 gives true; equal versions give false. The stored version is
     * read before the autoload runs, and that value is used as the starting point.
     */
    private boolean tryToUpgrade() {
        if (system.shouldUpgradeDb()) {
            LOGGER.info(
                    "Going to try to upgrade from {} to {}", system.getSystemSettings().getSystemVersion(), apiVersion);
            stateTracker.setCurrentStep(Tracker.Step.STOPPED_FOR_UPGRADE);
            stopServiceInAllNodes(Tracker.Step.STOPPED_FOR_UPGRADE);
            coreAutoLoadProcessor.processAutoload(system.getSystemSettings().getSystemVersion(), apiVersion);
            startServiceInAllNodes();
            stateTracker.done();
            LOGGER.info("Completed attempt to upgrade");
            return true;
        }
        return false;
    }

    /**
     * Runs a stop task through the executor and waits for its result. The current correlation id
     * and authentication go with the task because it may run on other threads. Errors are only
     * logged, so the upgrade goes on even if some node failed to stop.
     */
    private void stopServiceInAllNodes(Tracker.Step step) {
        LOGGER.info("Going to stop Service In All Nodes");
        String correlationId = TaskCorrelation.getId();
        SecurityContext ctx = SecurityContextHolder.getContext();
        List<String> errors = executorService.executeAndWait(new StopServicingTask(step, correlationId, ctx.getAuthentication()));
        if (!errors.isEmpty()) {
            LOGGER.error("Error(s) happened stopping service in all nodes: {} .", StringUtils.collectionToCommaDelimitedString(errors));
        }
        LOGGER.info("Completed stopping Service In All Nodes");
    }

    /**
     * Mirror of the stop step: errors are logged and never thrown, so initialization continues.
     */
    private void startServiceInAllNodes() {
        LOGGER.info("Going to start Service In All Nodes");
        String correlationId = TaskCorrelation.getId();
        SecurityContext ctx = SecurityContextHolder.getContext();
        List<String> errors = executorService.executeAndWait(new StartServicingTask(correlationId, ctx.getAuthentication()));
        if (!errors.isEmpty()) {
            LOGGER.error("Error(s) happened starting service in all nodes: {} .", StringUtils.collectionToCommaDelimitedString(errors));
        }
        LOGGER.info("Completed startting Service In All Nodes");
    }

    /**
     * Settings are saved before the autoload, so the document exists with the code version and
     * state OK. The autoload then gets a null start version, meaning there is no earlier version
     * to upgrade from.
     */
    private void oneTimeInitialization() {
        LOGGER.info("Did not find system settings. Will perform system one time Initialization");
        stateTracker.setCurrentStep(Tracker.Step.ONE_TIME_INIT);
        initSystemSettings();
        coreAutoLoadProcessor.processAutoload(null, apiVersion);
        initDefaultUserConfig();
        stateTracker.done();
    }

    /**
     * Puts the admin user in the administrator group under the top tenant, then gives that group
     * the administrator role.
     */
    private void initDefaultUserConfig() {
        userDetailsAccessor.createUserGroupRelationship("admin", tenantService.getTopTenant(), "trellis.administrator.group");
        userDetailsAccessor.createGroupRoleRelationship("trellis.administrator.group", "trellis.administrator");
    }

    private void initSystemSettings() {
        SystemSettings settings = new SystemSettings();
        settings.setSystemVersion(apiVersion);
        settings.setDbState(SystemSettings.DBState.OK);
        system.setSystemSettings(settings);
    }

    /**
     * Deletes the five content directories on every start; deleteQuietly ignores paths that don't
     * exist. Any exception, such as a null path from the config making new File throw, is logged
     * at info level and startup continues.
     */
    private void cleanup() {
        stateTracker.setCurrentStep(Tracker.Step.CLEANUP);
        try {
            File directory = new File(dirsConfig.getAppsStaticContentDir());
            FileUtils.deleteQuietly(directory);
            directory = new File(dirsConfig.getAppsExplodedDir());
            FileUtils.deleteQuietly(directory);
            directory = new File(dirsConfig.getPluginsExplodedDir());
            FileUtils.deleteQuietly(directory);
            directory = new File(dirsConfig.getImportExplodedDir());
            FileUtils.deleteQuietly(directory);
            directory = new File(dirsConfig.getConsoleDir());
            FileUtils.deleteQuietly(directory);
        } catch (Exception e) {
            LOGGER.info("Error cleaning up directories.", e);
        }
        stateTracker.done();
    }

    /**
     * Lets subclasses or same-package code set the version without property injection.
     */
    protected void setApiVersion(String apiVersion){this.apiVersion = apiVersion;}
}

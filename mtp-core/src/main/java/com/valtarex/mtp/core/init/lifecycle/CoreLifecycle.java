/*
 * Brings the core up and tears it down in a fixed order. start first runs healthCheck, which
 * refuses to start during an upgrade, after an interrupted upgrade, when
 * system.shouldUpgradeCode() is true, or when the core is already started. It then rebuilds the
 * schema caches and deploys packages. After that it reloads the trust store and starts plugins,
 * queues, listeners, the scheduler, queue actions, licensing, audit mappings and password rules.
 * The started flag is shared by start, stop and doStop under this object's monitor, and it decides
 * whether doStop has anything to undo.
 */
package com.valtarex.mtp.core.init.lifecycle;

import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.utils.AuditEventFilter;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.valtarex.mtp.core.init.tracker.MaintenanceTracker;
import com.valtarex.mtp.core.init.tracker.Tracker;
import com.valtarex.mtp.core.model.common.SystemSettings;
import com.valtarex.mtp.core.module.actions.execution.QueueActionExecutor;
import com.valtarex.mtp.core.module.app.ApplicationsService;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;
import com.valtarex.mtp.core.module.plugin.PluginService;
import com.valtarex.mtp.core.module.queue.QueueService;
import com.valtarex.mtp.core.module.queuelistener.QueueListenerService;
import com.valtarex.mtp.core.module.scheduler.SchedulerService;
import com.valtarex.mtp.core.module.systemconfiguration.handlers.SystemConfigurationHandler;
import com.valtarex.mtp.core.module.topic.TopicService;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerService;
import com.valtarex.mtp.core.module.trustmanager.TrustSynchronizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.stereotype.Component;

@Component
public class CoreLifecycle {
    private static final Logger LOGGER = LoggerFactory.getLogger(CoreLifecycle.class);
    @Autowired
    private SchedulerService schedulerService;
    @Autowired
    private QueueService queueService;
    @Autowired
    private QueueListenerService queueListenerService;
    @Autowired
    private TopicService topicService;
    @Autowired
    private TopicListenerService topicListenerService;
    @Autowired
    private PluginService pluginService;
    @Autowired
    private PluginOperationService pluginOperationService;
    @Autowired
    private ApplicationsService appService;
    @Autowired
    private PackagesDirConfig packagesDirConfig;
    @Autowired
    private SchemaCaches schemaCaches;
    @Autowired
    private TrustSynchronizer trustSynchronizer;
    @Autowired
    private InternalLicensingManager licensingManager;
    @Autowired
    private AuditEventFilter auditEventFilter;
    @Autowired
    private AuthenticationManager providerManager;
    @Autowired
    private DomainServiceFactory factory;
    @Autowired
    private QueueActionExecutor queueActionExecutor;
    @Autowired
    private SystemSettingsRepository system;
    @Autowired
    private SystemConfigurationHandler systemConfigurationHandler;

    /**
     * Fetched again at the top of each start. The private step methods use it, so they may only
     * run after start has set it.
     */
    private InitProgressTracker stateTracker;
    /**
     * Only touched inside the synchronized start and stop, or from doStop, which those methods
     * call.
     */
    private boolean started = false;

    /**
     * Returns early when healthCheck refuses to start. On any exception, doStop runs and the same
     * exception is rethrown. started becomes true before plugins are started, so doStop also
     * stops the plugins and the scheduler of a start that fails part way.
     */
    public synchronized void start(boolean loadDefaultPackages) {
        try {
            stateTracker = InitProgressTracker.getInstance();

            LOGGER.info("Started CoreLifecycle start.");

            // healthCheck returns false both after stopping for an upgrade state and for a core
            // that is already started. Either way start ends here without an exception.
            if (!healthCheck()) {
                return;
            }

            // Clear local and init distributed caches.
            loadSchemaCaches();

            // StartServicingTask passes false, so on that path only the hot-deploy directories are
            // scanned.
            if (loadDefaultPackages) {
                // load default packages before listeners and queues
                addDefaultPackages();
            }

            addHotDeployPackages();

            reloadTrustStore();

            // If a step before this line fails (caches, packages or trust store), started is still
            // false. doStop then undoes nothing and the caches stay as reset.
            started = true;

            startPlugins();

            startQueues();

            startQueueListeners();

            startTopics();

            startTopicListeners();

            initScheduler();

            reloadQueueActions();

            initLicensing();

            reloadAuditTrailMappings();

            reloadPasswordRules();

            // Signals completion on the MaintenanceTracker singleton, the same tracker that stop
            // sets a step on.
            MaintenanceTracker.getInstance().allDone();

            started = true;

            LOGGER.info("Completed CoreLifecycle start.");
        } catch (Exception e) {
            // Only the message is logged; the stack trace travels with the rethrown exception.
            LOGGER.error("Error starting core. {}", e.getMessage());
            doStop();
            // This compiles as a precise rethrow: start declares no checked exceptions, so only
            // unchecked ones can reach this point.
            throw e;
        }

    }

    private void reloadTrustStore() {
        LOGGER.info("Reloading Truststore from database...");
        trustSynchronizer.reloadTrustStore();
    }

    /**
     * The checks run in order and the first match returns false. The upgrade checks come before
     * the started check, so a start call on a running core during an upgrade stops that core.
     */
    private boolean healthCheck() {
        if (SystemSettings.DBState.UPGRADING.equals(system.getSystemSettings().getDbState())) {
            LOGGER.error("Core will not start. The system is upgrading. {} ",
                system.getSystemSettings().getUpgradeReport());
            // Calls the synchronized stop from inside start's monitor. Java monitors are
            // reentrant, so this does not block.
            stop(Tracker.Step.STOPPED_FOR_UPGRADE);
            return false;
        }
        if (SystemSettings.DBState.ERROR_INTERRUPTED_UPGRADE.equals(system.getSystemSettings().getDbState())) {
            LOGGER.error(
                "Core will not start. The system database is not reliable, a restore should be done.  {} ",
                system.getSystemSettings().getUpgradeReport());
            stop(Tracker.Step.UPGRADE_FAILED);
            return false;
        }
        if (system.shouldUpgradeCode()) {
            LOGGER.error(
                "Core will not start. The system needs to be upgraded. Version in DB {} is greater than version in the code {} ",
                system.getVersionInDb(), system.getVersionInCode());
            // Both versions are passed on as the localization parameters of the stop step.
            stop(Tracker.Step.UPGRADE_NEEDED, system.getVersionInDb(), system.getVersionInCode());
            return false;
        }
        if (started) {
            LOGGER.debug("The system is already started. ");
            return false;
        }

        return true;
    }

    /**
     * Records the step on the maintenance tracker before stopping. The varargs array may be empty,
     * as it is when StopServicingTask calls this.
     */
    public synchronized void stop(Tracker.Step step, String... localizationparamsForStep) {
        MaintenanceTracker.getInstance(1).setCurrentStep(step, localizationparamsForStep);
        doStop();

        LOGGER.debug("Completed stopping core.");
    }

    /**
     * Idempotent: once started is false, further calls do nothing. It stops the scheduler first,
     * then the local plugins, then clears the local caches; the distributed metadata state is left
     * untouched.
     */
    private void doStop() {
        if (started) {
            schedulerService.shutdown();
            pluginOperationService.stopAllPluginsLocal(false);
            schemaCaches.clearLocal();
            started = false;
        }
    }

    private void addDefaultPackages() {
        LOGGER.info("Adding default Apps.");
        // Default directories pass false for both flags, whereas addHotDeployPackages passes true
        // as the first flag.
        appService.addPackagesInDirectory(packagesDirConfig.getAppsDefaultDir(), false, false);
        LOGGER.info("Completed default Apps Initialization.");
        LOGGER.info("Adding default Plugins.");
        pluginService.addPackagesInDirectory(packagesDirConfig.getPluginsDefaultDir(), false, false);
        LOGGER.info("Completed default Plugins Initialization.");
    }

    private void startPlugins() {
        // For example, with 4 plugin packages the tracker total grows by 4 before
        // startAllPluginsLocal receives the tracker.
        stateTracker.addToTotal(pluginService.getPackageCount());
        LOGGER.info("Initializing Plugins.");
        pluginOperationService.startAllPluginsLocal(stateTracker);
        LOGGER.info("Completed Plugins Initialization.");
    }

    private void addHotDeployPackages() {
        // Each tracked step sets its current step and then calls done. If the step throws, done is
        // skipped and start's catch block stops the core.
        stateTracker.setCurrentStep(Tracker.Step.ADD_HOT_DEPLOY_PACKAGES);
        LOGGER.info("Check for hot deploy Apps.");
        appService.addPackagesInDirectory(packagesDirConfig.getAppsHotDeployDir(), true, false);
        LOGGER.info("Check for hot deploy Plugins.");
        pluginService.addPackagesInDirectory(packagesDirConfig.getPluginsHotDeployDir(), true,
            false);
        stateTracker.done();
    }

    private void loadSchemaCaches() {
        stateTracker.setCurrentStep(Tracker.Step.LOAD_METADAT_CACHE);
        // Resets all local schema state, then resets the metadata definition service (see
        // SchemaCaches).
        schemaCaches.clearLocalAndInitDistributed();
        stateTracker.done();
    }

    private void initScheduler() {
        stateTracker.setCurrentStep(Tracker.Step.START_SCHEDULER);
        schedulerService.initialize();
        stateTracker.done();
    }

    private void startQueues() {
        LOGGER.info("Initializing Queues.");
        queueService.loadQueues();
        LOGGER.info("Completed Queues Initialization.");
    }

    private void startQueueListeners() {
        LOGGER.info("Initializing Queue Listeners.");
        queueListenerService.loadQueueListeners();
        LOGGER.info("Completed Queue Listeners Initialization.");
    }

    private void startTopics() {
        LOGGER.info("Initializing Topics.");
        topicService.loadTopics();
        LOGGER.info("Completed Topics Initialization.");
    }

    private void startTopicListeners() {
        LOGGER.info("Initializing Topic Listeners.");
        topicListenerService.loadTopicListeners();
        LOGGER.info("Completed Topic Listeners Initialization.");
    }

    private void initLicensing() {
        LOGGER.info("Initializing Licensing.");
        licensingManager.initializeLicensing();
        LOGGER.info("Completed Licensing Initialization.");
    }

    private void reloadAuditTrailMappings() {
        LOGGER.info("Reload Audit Trail Mappings.");
        auditEventFilter.refresh();
        LOGGER.info("Completed Audit Trail Mappings Reload.");
    }

    private void reloadPasswordRules() {
        LOGGER.info("Reload Password Rules.");
        // Runs onAfterUpdate for every entry that the systemconfiguration domain service yields
        // for a new Filter. This makes the handler re-apply each stored configuration as if it had
        // just been updated.
        factory.get("systemconfiguration").forEach(new Filter(), systemConfigurationHandler::onAfterUpdate);
        LOGGER.info("Completed Password Rules Reload.");
    }

    private void reloadQueueActions() {
        LOGGER.info("Reload Queue Actions.");
        // Delegates to QueueActionExecutor.restore, and only after the queues and listeners above
        // exist.
        queueActionExecutor.restore();
        LOGGER.info("Completed Queue Actions Reload.");
    }


}

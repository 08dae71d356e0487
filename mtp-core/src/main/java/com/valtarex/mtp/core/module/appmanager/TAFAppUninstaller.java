package com.valtarex.mtp.core.module.appmanager;

import com.valtarex.mtp.core.bundle.support.DependencyCalculator;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.app.ApplicationsService;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;
import com.valtarex.mtp.core.module.plugin.PluginService;
import com.valtarex.taf.commons.appmanager.model.AppManagerApplication;
import com.valtarex.taf.commons.appmanager.model.AppStoreApplication;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Orchestrates the execution of a job responsible for uninstalling a TAF package
 *
 */
public class TAFAppUninstaller implements OnExecuteCommand {

    @Autowired
    private PluginService pluginsService;

    @Autowired
    private ApplicationsService applicationsService;

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private DependencyCalculator dependencyCalculator;

    @Autowired
    private DistributedLockService distributedLockService;

    @Autowired
    private JobService jobService;

    @Autowired
    private TafI18n localizationService;

    @Autowired
    private PluginOperationService pluginOperationsService;

    private AppManagerEventService eventService;

    private static final Logger LOGGER = LoggerFactory.getLogger(TAFAppUninstaller.class);

    /**
     * Initialize the AppManagerEventService
     */
    @PostConstruct
    public void init() {
        // Built here rather than in a constructor because field injection leaves
        // domainServiceFactory unset until after construction.
        eventService = new AppManagerEventService(domainServiceFactory);
    }

    /**
     * Runs a scheduled uninstall job. The whole removal happens under the shared installer lock.
     * The scheduled job record is deleted whatever the outcome.
     */
    @Override
    public ObjectNode onExecuteCommand(JsonNode jsonNode) {

        String id = jsonNode.path("parameterData").path("applicationId").asText();
        TAFAppInstallationProgress progress =
            new TAFAppInstallationProgress((ObjectNode) jsonNode, domainServiceFactory, jobService, localizationService);

        // Raise an Uninstall Started event
        eventService.raiseEvent(jsonNode, AppManagerConstants.EventType.UNINSTALL_STARTED);

        // Published before taking the lock, so the job shows as waiting while another install or
        // uninstall holds it.
        progress.publishUpdate(AppManagerConstants.InstallationPhase.WAITING_FOR_ANOTHER_INSTALLATION);

        String scheduledJobId = jsonNode.path("scheduledJobId").asText();
        String applicationId = jsonNode.path("parameterData").path("applicationId").asText();
        boolean pluginsStopped = false;

        try {
            // Installs and uninstalls use the same lock name, so only one of them runs at a time.
            distributedLockService.lock("taf-installer-lock");
            progress.publishUpdate(AppManagerConstants.InstallationPhase.VERIFYING_DEPENDENCIES_TO_REMOVE);

            DomainService applicationsDomainService = domainServiceFactory.get("applications");

            JsonNode application = applicationsDomainService.getById(applicationId, null);

            // A dependency is kept if any other application lists it by name. A name with no
            // plugin document becomes a null node, and the isObject filter drops it.
            List<JsonNode> pluginsToDelete = StreamSupport.stream(application.withArray("dependencies").spliterator(), false)
                .filter(dependency -> hasNoOtherDependentApplications(dependency, applicationId))
                .map(this::getPluginByName)
                .filter(JsonNode::isObject)
                .collect(Collectors.toList());

            // The count is one per plugin to purge plus one for the application itself. For
            // example, three plugins gives four artifacts.
            progress.setNumberOfArtifacts(pluginsToDelete.size() + 1);

            progress.publishUpdate(AppManagerConstants.InstallationPhase.UNINSTALLING_ARTIFACT, application
                .path("name")
                .asText());
            // All plugins are stopped before the application record and its plugins are removed.
            // They are started again after the purges, or in the finally block if the uninstall fails.
            pluginsStopped = true;
            pluginOperationsService.stopAllPlugins(false);
            applicationsService.deleteApplication(application);
            // Remove plugin dependencies introduced by this application
            // only if there is no other application depending on them.
            List<JsonNode> sortedPlugins = dependencyCalculator.sortPluginNodes(pluginsToDelete);
            // Plugins are purged in the reverse of the order returned by sortPluginNodes.
            Collections.reverse(sortedPlugins);

            // purge dependencies only if they are not needed beyond the scope of the current application
            sortedPlugins.stream()
                .filter(plugin -> !dependencyCalculator.isPluginNeeded(plugin))
                .forEach(plugin -> purgePlugin(plugin, progress));

            progress.publishUpdate(AppManagerConstants.InstallationPhase.STARTING_UP_SERVICES);
            pluginsStopped = false;
            pluginOperationsService.startAllPlugins();
        } catch (MtpRuntimeException e) {
            LOGGER.error("Could not uninstall application {}.  Failure reason:  ", id, e);
            eventService.raiseEvent(jsonNode, AppManagerConstants.EventType.UNINSTALL_FAILED);
            String errorCode = e.getProgrammaticErrorCode();
            String localizedMessage = localizationService.getString(errorCode, e.getLocalizationParameters());
            progress.publishUpdate(AppManagerConstants.JobState.FAILED, localizedMessage, errorCode);
            return returnJobResult(jsonNode, AppManagerConstants.JobState.FAILED, localizedMessage, errorCode);
        } catch (Exception e) {
            LOGGER.error("Could not uninstall application {}.  Failure reason:  ", id, e);
            eventService.raiseEvent(jsonNode, AppManagerConstants.EventType.UNINSTALL_FAILED);
            progress.publishUpdate(AppManagerConstants.JobState.FAILED, e.getLocalizedMessage(), "");
            return returnJobResult(jsonNode, AppManagerConstants.JobState.FAILED, e.getLocalizedMessage(), "");
        } finally {
            // This runs on every path, including the returns in the catch blocks. The lock is
            // therefore released and the job record deleted before any result is returned.
            if (pluginsStopped) {
                try {
                    pluginOperationsService.startAllPlugins();
                } catch (RuntimeException e) {
                    LOGGER.error("Could not start plugins after uninstalling application {}.", id, e);
                }
            }
            distributedLockService.unlock("taf-installer-lock");
            DomainService scheduledJobsService = domainServiceFactory.get("scheduledjobs");
            scheduledJobsService.delete(scheduledJobId);
        }

        // Success is published only after the lock has been released.
        progress.publishUpdate(AppManagerConstants.JobState.SUCCESSFUL, null, null);
        eventService.raiseEvent(jsonNode, AppManagerConstants.EventType.UNINSTALL_SUCCESSFUL);

        return returnJobResult(jsonNode, AppManagerConstants.JobState.SUCCESSFUL, null, null);
    }

    /**
     * Submit a job for uninstallation
     * 
     * @param appInfo app store and app manager information of the application
     * @param applicationId app Id of the application to be uninstalled
     * @param time when to uninstall the app
     * @return the job details as JsonNode
     */
    public JsonNode scheduleUninstallation(
        Pair<AppStoreApplication, AppManagerApplication> appInfo,
        String applicationId,
        String time) {

        ObjectNode payload = JsonNodeFactory.instance.objectNode();
        payload.with("parameterData").put("applicationId", applicationId);
        payload.with("parameterData").put("applicationName", appInfo.getLeft().getInfo().getDisplayName());
        payload.with("parameterData").put("executionType", "UNINSTALL");
        payload.put("commandProgrammaticName", "tafAppUninstall");

        // The default start is five seconds from now, in UTC. A requested time replaces it only if
        // it is later. For example, if now is T, a request for T+3s still starts at T+5s, while
        // one for T+60s is kept.
        DateTime date = new DateTime(DateTimeZone.UTC).plusSeconds(5);
        String scheduledTime = date.toString(ISODateTimeFormat.dateTime());
        // A non-blank time must be ISO date-time; otherwise Joda throws IllegalArgumentException
        // and nothing is scheduled.
        if (!StringUtils.isBlank(time) && ISODateTimeFormat.dateTime().parseDateTime(time).isAfter(date)) {
            scheduledTime = time;
        }

        payload.with("schedule").put("startTime", scheduledTime);
        eventService.raiseEvent(
            AppManagerConstants.EventType.UNINSTALL_SCHEDULED,
            appInfo.getLeft().getInfo().getDisplayName(),
            applicationId,
            scheduledTime);
        DomainService scheduledJobsService = domainServiceFactory.get("scheduledjobs");
        return scheduledJobsService.create(payload);
    }

    /**
     * Obtain application object ID by name
     * 
     * @param name application name
     * @return application object ID
     */
    public String getApplicationIdByName(String name) {
        DomainService applicationsDomainService = domainServiceFactory.get("applications");
        Filter filter = new Filter();
        filter.setQuery(Criteria.where("appIdentifier").is(name).getCriteriaObject().toString());
        Page<JsonNode> page = applicationsDomainService.getPage(new PageRequest(0, 1), filter);
        if (!page.hasContent()) {
            throw new MtpCoreRuntimeException(MtpCoreError.APP_NOT_FOUND, name);
        }

        return page.getContent().get(0).path(applicationsDomainService.getIdProperty()).asText();
    }

    /**
     * Locates a plugin by its plugin name
     * 
     * @param dependency Dependency object with a name property
     * @return plugin document or a null node if not found
     */
    private JsonNode getPluginByName(JsonNode dependency) {
        String name = dependency.path("name").asText();
        DomainService pluginsDomainService = domainServiceFactory.get("plugins");
        Filter filter = new Filter();
        filter.setQuery(Criteria.where("name").is(name).getCriteriaObject().toString());
        Page<JsonNode> plugin = pluginsDomainService.getPage(new PageRequest(0, 1), filter);
        if (!plugin.hasContent()) {
            return JsonNodeFactory.instance.nullNode();
        }
        return plugin.getContent().get(0);
    }

    /**
     * Verify if there are other applications that have a dependency on the plugin
     * 
     * @param dependency Dependency object for the application
     * @param applicationId object id of the application in the context
     * @return true if no other application has a dependency on the plugin
     */
    private boolean hasNoOtherDependentApplications(JsonNode dependency, String applicationId) {
        DomainService applicationsService = domainServiceFactory.get("applications");
        Filter filter = new Filter();
        filter.setQuery(
            Criteria.where("dependencies.name")
                .is(dependency.path("name").asText())
                .and(applicationsService.getIdProperty())
                .ne(applicationId)
                .getCriteriaObject()
                .toString());
        Page<JsonNode> page = applicationsService.getPage(new PageRequest(0, 1), filter);
        return !page.hasContent();
    }

    /**
     * This will be returned as the result of the uninstallation job.
     * 
     * @param job the JsonNode of the job being executed
     * @param state jobstate of the latest job
     * @param failureReason reason of failure, if any
     * @param errorCode error code of the exception, if any
     * @return a result object containing the status of the installer job
     */
    private ObjectNode returnJobResult(JsonNode job, AppManagerConstants.JobState state, String failureReason, String errorCode) {
        ObjectNode jobResult = JsonNodeFactory.instance.objectNode();
        jobResult.set("applicationId", job.path("parameterData").path("applicationId"));
        jobResult.set("applicationName", job.path("parameterData").path("applicationName"));
        jobResult.set("executionType", job.path("parameterData").path("executionType"));
        jobResult.put("result", state.toString());
        if (AppManagerConstants.JobState.FAILED.equals(state) && !StringUtils.isBlank(failureReason)) {
            jobResult.put("failureReason", failureReason);
        }
        if (!StringUtils.isBlank(errorCode)) {
            jobResult.put("errorCode", errorCode);
        }
        return jobResult;
    }

    /**
     * Removes a plugin from the platform. The method attempts a retry if the operation fails.
     *
     * @param plugin plugin descriptor
     * @param progress installation progress publisher
     */
    private void purgePlugin(JsonNode plugin, TAFAppInstallationProgress progress) {
        progress.publishUpdate(AppManagerConstants.InstallationPhase.UNINSTALLING_ARTIFACT, plugin.path("name").asText());
        try {
            this.pluginsService.deletePackage(plugin);
        } catch (MtpRuntimeException e) {
            LOGGER.warn("Could not delete plugin {}.  Will retry...", plugin.path("name").asText(), e);
            this.pluginsService.deletePackage(plugin);
        }
    }
}

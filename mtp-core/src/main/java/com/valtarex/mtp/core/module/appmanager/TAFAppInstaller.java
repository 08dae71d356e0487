/*
 * Runs the scheduled "tafAppInstall" command that installs or upgrades an app-store application.
 * onExecuteCommand reads the application id from the job payload and holds a distributed lock for
 * the whole run. It downloads the application zip with a SHA-1 check, unpacks the nested .zip
 * artifacts and installs or updates each manifest resource as a plugin or an application.
 * scheduleInstallation builds the payload that onExecuteCommand later reads
 * (parameterData.applicationId, applicationName, executionType) and stores it through the
 * "scheduledjobs" domain service. Progress goes through a TAFAppInstallationProgress per run and
 * lifecycle events through an event service built in init, so init must run before either public
 * method.
 */
package com.valtarex.mtp.core.module.appmanager;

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
import com.valtarex.mtp.core.module.appmanager.AppManagerConstants.EventType;
import com.valtarex.mtp.core.module.appmanager.AppManagerConstants.InstallationPhase;
import com.valtarex.mtp.core.module.appmanager.AppManagerConstants.JobState;
import com.valtarex.mtp.core.module.appmanager.resolve.ResolutionException;
import com.valtarex.mtp.core.module.appmanager.resolve.Util;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;
import com.valtarex.mtp.core.module.plugin.PluginService;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.taf.commons.appmanager.model.AppManagerApplication;
import com.valtarex.taf.commons.appmanager.model.AppStoreApplication;
import com.valtarex.taf.commons.appmanager.model.BundleState;
import com.valtarex.taf.commons.appmanager.resource.Requirement;
import com.valtarex.taf.commons.appmanager.resource.Resource;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.PostConstruct;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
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
import org.springframework.web.multipart.MultipartFile;

public class TAFAppInstaller implements OnExecuteCommand
{
    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private AppStoreService appStoreService;

    @Autowired
    private AppManagerController appController;

    @Autowired
    private DistributedLockService lockService;

    @Autowired
    private PluginService pluginService;

    @Autowired
    private ApplicationsService applicationsService;

    @Autowired
    private TafI18n localizationService;

    @Autowired
    private JobService jobService;

    @Autowired
    private PluginOperationService pluginOpService;

    /**
     * Built in init from the domain service factory instead of being injected, so it stays null
     * until the post-construct step has run.
     */
    private AppManagerEventService eventService;

    private static final Logger LOGGER = LoggerFactory.getLogger(TAFAppInstaller.class);

    @PostConstruct
    public void init()
    {
        eventService = new AppManagerEventService(domainServiceFactory);
    }

    @Override
    public ObjectNode onExecuteCommand(JsonNode dataIn)
    {
        // path and asText never return null here; a payload without parameterData.applicationId
        // yields an empty string.
        String id = dataIn.path("parameterData").path("applicationId").asText();

        // The event kind depends only on executionType: INSTALLABLE gives the installation events,
        // and any other or unknown state gives the upgrade events.
        eventService.raiseEvent(dataIn,
            isInstallation(dataIn) ? EventType.INSTALLATION_STARTED : EventType.UPGRADE_STARTED);

        TAFAppInstallationProgress progress = new TAFAppInstallationProgress((ObjectNode) dataIn,
            domainServiceFactory, jobService, localizationService);

        // Published before the lock is requested, so while another installation holds the lock
        // this job shows as waiting.
        progress.publishUpdate(InstallationPhase.WAITING_FOR_ANOTHER_INSTALLATION);

        // only one installation runs at a time
        try
        {
            lockService.lock("taf-installer-lock");

            progress.publishUpdate(InstallationPhase.CHECKING_APP_STORE);
            // Returns the store entry on the left and the local app-manager record on the right;
            // the allowed bundle states and the error code are handed to the store service for its
            // validity check.
            Pair<AppStoreApplication, AppManagerApplication> appInfo = appStoreService
                    .getAppInfoAndVerifyValidForAction(id,
                        Arrays.asList(BundleState.UPGRADABLE, BundleState.INSTALLABLE),
                        MtpCoreError.APP_CANNOT_BE_INSTALLED_OR_UPGRADED);

            MultipartFile file = downloadApplication(id, appInfo.getLeft(), progress);
            installApp(file, appInfo, progress);
        }
        catch(MtpRuntimeException e)
        {
            LOGGER.error("Could not install application {}.  Failure reason:  ", id, e);

            eventService.raiseEvent(dataIn,
                isInstallation(dataIn) ? EventType.INSTALLATION_FAILED : EventType.UPGRADE_FAILED);

            String errorCode = e.getProgrammaticErrorCode();
            String localizedError = localizationService.getString(errorCode, e.getLocalizationParameters());
            progress.publishUpdate(JobState.FAILED, localizedError, errorCode);
            return returnJobResult(dataIn, JobState.FAILED, localizedError, errorCode);
        }
        catch(Exception e)
        {
            LOGGER.error("Could not install application {}.  Failure reason:  ", id, e);

            eventService.raiseEvent(dataIn,
                isInstallation(dataIn) ? EventType.INSTALLATION_FAILED : EventType.UPGRADE_FAILED);

            progress.publishUpdate(JobState.FAILED, e.getLocalizedMessage(), "");
            return returnJobResult(dataIn, JobState.FAILED, e.getLocalizedMessage(), "");
        }
        finally
        {
            // Runs on success and on both failure paths, before either return: it releases the
            // lock and deletes the scheduled job named by scheduledJobId, so the stored job is
            // removed whatever the outcome.
            lockService.unlock("taf-installer-lock");
            DomainService scheduledJobsService = domainServiceFactory.get("scheduledjobs");
            scheduledJobsService.delete(dataIn.path("scheduledJobId").asText());
        }

        // Reached only when the try block completed without an exception.
        eventService.raiseEvent(dataIn,
            isInstallation(dataIn) ? EventType.INSTALLATION_SUCCESSFUL : EventType.UPGRADE_SUCCESSFUL);

        progress.publishUpdate(JobState.SUCCESSFUL, null, null);
        return returnJobResult(dataIn, JobState.SUCCESSFUL, null, null);
    }

    /**
     * Builds and stores a scheduled job for the "tafAppInstall" command; executionType carries the
     * local bundle state name so onExecuteCommand can tell installation from upgrade. Returns
     * whatever the scheduledjobs service's create returns.
     */
    public JsonNode scheduleInstallation(Pair<AppStoreApplication, AppManagerApplication> appInfo, String time)
    {
        ObjectNode payload = JsonNodeFactory.instance.objectNode();
        payload.with("parameterData").put("applicationId", appInfo.getLeft().getId());
        payload.with("parameterData").put("applicationName", appInfo.getLeft().getInfo().getDisplayName());
        payload.with("parameterData").put("executionType", appInfo.getRight().getBundle().getState().getName());
        payload.put("commandProgrammaticName", "tafAppInstall");

        // The default start is five seconds after now in UTC, formatted as ISO-8601 with
        // milliseconds and offset.
        DateTime date = new DateTime(DateTimeZone.UTC).plusSeconds(5);
        String scheduledTime = date.toString(ISODateTimeFormat.dateTime());

        // A requested time is kept only when it is later than that default. With now at 10:00:00Z
        // the default is 10:00:05Z, so a request for 09:59:00Z is replaced by the default while
        // 11:00:00Z is kept. The kept string is stored exactly as given, and parseDateTime throws
        // for text that is not in this ISO format.
        if (!StringUtils.isBlank(time))
        {
            if (ISODateTimeFormat.dateTime().parseDateTime(time).isAfter(date))
            {
                scheduledTime = time;
            }
        }
        payload.with("schedule").put("startTime", scheduledTime);
        eventService.raiseEvent(
            BundleState.INSTALLABLE.equals(appInfo.getRight().getBundle().getState())
                ? EventType.INSTALLATION_SCHEDULED
                : EventType.UPGRADE_SCHEDULED,
            appInfo.getLeft().getInfo().getDisplayName(), appInfo.getLeft().getId(), scheduledTime);

        DomainService scheduledJobsService = domainServiceFactory.get("scheduledjobs");
        return scheduledJobsService.create(payload);
    }

    /**
     * Downloads the zip and compares its SHA-1 with the manifest checksum, publishing the
     * downloading phase at zero before each attempt. Returns the first file that matches and
     * throws APP_DOWNLOAD_FAILED after three mismatches.
     */
    private MultipartFile downloadApplication(String id, AppStoreApplication storeApplication,
        TAFAppInstallationProgress progress)
    {
        MultipartFile file;
        int retries = 0;
        boolean done = false;
        do
        {
            progress.publishUpdate(InstallationPhase.DOWNLOADING_APPLICATION, 0);

            file = appStoreService.downloadApplicationZip(id, storeApplication.getBundle().getLocation(),
                storeApplication.getManifest().getMeta().getSize(), progress);

            try
            {
                String digest = DigestUtils.sha1Hex(file.getBytes());
                String sha1Sum = storeApplication.getManifest().getMeta().getChecksum().getSha1();
                // DigestUtils.sha1Hex yields lowercase hex and the comparison is case-sensitive,
                // so the manifest value must also be lowercase to match.
                if (!sha1Sum.equals(digest))
                {
                    LOGGER.warn(
                        "Downloaded file {} has  a checksum of {}, which does not match the specified sha1sum of {}...will retry...",
                        id, digest, sha1Sum);

                    // Only checksum mismatches count toward the limit of three attempts.
                    retries++;
                }
                else
                {
                    done = true;
                }
            }
            catch(IOException e)
            {
                LOGGER.warn("Could not read file digest...", e);
            }
        }
        while(!done && (retries < 3));

        // done is still false only after three mismatched downloads.
        if (!done)
        {
            throw new MtpCoreRuntimeException(MtpCoreError.APP_DOWNLOAD_FAILED, id);
        }

        return file;
    }

    private void installApp(MultipartFile file, Pair<AppStoreApplication, AppManagerApplication> appInfo,
        TAFAppInstallationProgress progress)
        throws ResolutionException
    {
        // Artifacts are keyed by their path inside the zip; verifyResource and installResource
        // look them up by each resource's content URL, so the two must match exactly.
        Map<String, AppEntity> entities = getEntities(appInfo.getLeft().getId(), file);

        Collection<Resource> resourcesToInstall = appController.getResourcesToInstall(appInfo.getLeft());

        // sortForInstall returns a new list with plugin dependencies first and applications last.
        resourcesToInstall = sortForInstall(resourcesToInstall);

        progress.publishUpdate(InstallationPhase.VERIFYING_MANIFEST);
        progress.setNumberOfArtifacts(resourcesToInstall.size());

        // Every resource is checked before plugins are stopped, so an incomplete manifest entry or
        // a missing artifact aborts before anything is written.
        resourcesToInstall.forEach(resource -> verifyResource(resource, entities));

        // Plugins stay stopped while artifacts are written and are restarted once processing of
        // the resources ends, whether or not it succeeded.
        pluginOpService.stopAllPlugins(false);

        try
        {
            // installResource logs and swallows MtpRuntimeException for each resource, so one
            // failing artifact does not stop the others.
            resourcesToInstall.forEach(resource -> installResource(resource, entities, progress));

            progress.publishUpdate(InstallationPhase.STARTING_UP_SERVICES);
        }
        finally
        {
            pluginOpService.startAllPlugins();
        }
    }

    /**
     * Throws APP_MANIFEST_HAS_INCOMPLETE_INFORMATION when the symbolic name or content URL is
     * null, and APP_MANIFEST_DEPENDENCY_MISSING when the zip held no .zip entry at that URL.
     */
    private void verifyResource(Resource resource, Map<String, AppEntity> entities)
    {
        String name = Util.getSymbolicName(resource);
        String location = Util.getContentUrl(resource);
        if ((name != null) && (location != null))
        {
            AppEntity entity = entities.get(location);

            if (entity == null)
            {
                throw new MtpCoreRuntimeException(MtpCoreError.APP_MANIFEST_DEPENDENCY_MISSING, name, location);
            }
        }
        else
        {
            throw new MtpCoreRuntimeException(MtpCoreError.APP_MANIFEST_HAS_INCOMPLETE_INFORMATION, name, location);
        }
    }

    /**
     * Publishes the artifact name, then writes the artifact into the applications or plugins store
     * depending on its resource type. Only MtpRuntimeException is logged at debug and swallowed;
     * any other exception propagates and ends the installation.
     */
    private void installResource(Resource resource, Map<String, AppEntity> entities,
        TAFAppInstallationProgress progress)
    {
        String name = Util.getSymbolicName(resource);
        String location = Util.getContentUrl(resource);
        AppEntity entity = entities.get(location);

        progress.publishUpdate(InstallationPhase.INSTALLING_ARTIFACT, name);

        try
        {
            if (Util.isApplication(resource))
            {
                // Applications are matched on appIdentifier in the "applications" service, plugins
                // on name in the "plugins" service.
                installOrUpdateEntity(name, "appIdentifier", "applications", entity, true);
            }
            else
            {
                installOrUpdateEntity(name, "name", "plugins", entity, false);
            }
        }
        catch(MtpRuntimeException e)
        {
            LOGGER.debug(
                "Caught error trying to install application, is expected to be thrown if dependencies are unmet but all must be installed first.",
                e);
        }
    }

    /**
     * Looks for an existing record whose key field equals name; if one exists it is updated by its
     * id, otherwise the artifact bytes are added as a new record. Plugins added here are marked as
     * originating from an application installation.
     */
    private void installOrUpdateEntity(String name, String keyIdentifier, String domainServiceName,
        AppEntity appEntity, boolean isApplication)
    {
        DomainService entityService = domainServiceFactory.get(domainServiceName);

        Filter filter = new Filter();
        // The Criteria is turned into its query document and then a string, which is the form
        // Filter takes.
        filter.setQuery(Criteria.where(keyIdentifier).is(name).getCriteriaObject().toString());
        // A page of size one is enough because only the first match is used.
        Page<JsonNode> page = entityService.getPage(new PageRequest(0, 1), filter);
        if (page.hasContent())
        {
            String id = page.getContent().get(0).path(entityService.getIdProperty()).asText();
            if (isApplication)
            {
                applicationsService.updateApplication(id, appEntity.getBytes());
            }
            else
            {
                pluginService.updatePlugin(id, appEntity.getBytes());
            }
        }
        else
        {
            if (isApplication)
            {
                applicationsService.addApplication(appEntity.getBytes());
            }
            else
            {
                pluginService.addPlugin(appEntity.getBytes(),
                    PluginDefinition.InstallationOriginator.APPLICATION);
            }
        }
    }

    /**
     * Copies the application id, name and execution type from the job payload and records the
     * state; failureReason and errorCode are added only when not blank, so a successful run
     * carries neither.
     */
    private ObjectNode returnJobResult(JsonNode job, JobState state, String failureReason, String errorCode)
    {
        ObjectNode jobResult = JsonNodeFactory.instance.objectNode();

        jobResult.set("applicationId", job.path("parameterData").path("applicationId"));
        jobResult.set("applicationName", job.path("parameterData").path("applicationName"));
        jobResult.set("executionType", job.path("parameterData").path("executionType"));
        jobResult.put("result", state.toString());
        if (!StringUtils.isBlank(failureReason))
        {
            jobResult.put("failureReason", failureReason);
        }
        if (!StringUtils.isBlank(errorCode))
        {
            jobResult.put("errorCode", errorCode);
        }
        return jobResult;
    }

    /**
     * Reads the downloaded archive and keeps only entries whose name ends in ".zip", keyed by
     * their full entry path. IOUtils.toByteArray stops at the end of the current entry because
     * ZipInputStream signals end of stream at each entry boundary. A later entry with the same
     * name replaces an earlier one. An IOException while reading becomes
     * APP_DOWNLOADED_NOT_A_ZIP_FILE.
     */
    private Map<String, AppEntity> getEntities(String appId, MultipartFile file)
    {
        try(ZipInputStream stream = new ZipInputStream(file.getInputStream()))
        {
            Map<String, AppEntity> entities = new HashMap<>();
            ZipEntry entry;
            while((entry = stream.getNextEntry()) != null)
            {
                String name = entry.getName();
                if (name.endsWith(".zip"))
                {
                    byte[] data = IOUtils.toByteArray(stream);
                    entities.put(name, new AppEntity(data, name));
                }
            }
            return entities;
        }
        catch(IOException e)
        {
            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_DOWNLOADED_NOT_A_ZIP_FILE, appId);
        }
    }

    /**
     * True only when executionType names the INSTALLABLE bundle state.
     */
    private boolean isInstallation(JsonNode dataIn)
    {
        BundleState bundleState = BundleState.getByName(dataIn.path("parameterData").path("executionType").asText());
        return BundleState.INSTALLABLE.equals(bundleState);
    }

    /**
     * Returns an arrayList that is sorted so that if resources on a list depend on other resources
     * in that list, then they will appear in the list after the resources they depend on
     */
    private List<Resource> sortForInstall(Collection<Resource> resources)
    {
        // Sorting by symbolic name first gives a fixed starting order for the dependency walk;
        // pairs with a null name compare as equal.
        List<Resource> newList = new ArrayList<>(resources);
        Collections.sort(newList, (o1, o2) -> {
            String o1Name = Util.getSymbolicName(o1);
            String o2Name = Util.getSymbolicName(o2);

            if ((o1Name != null) && (o2Name != null))
            {
                return o1Name.compareTo(o2Name);
            }
            return 0;
        });

        // Applications are taken out here and appended after all other resources.
        List<Resource> applications = newList.stream().filter(Util::isApplication).collect(Collectors.toList());
        newList.removeAll(applications);

        List<Resource> sorted = new ArrayList<>();

        // Each round starts at the first remaining resource and follows its dependencies. Whenever
        // a remaining resource is one the current selection depends on and has not yet been
        // visited, the selection moves to it, and the walk ends when a full pass finds nothing
        // new. The identity set prevents revisiting, so a dependency cycle still terminates.
        // Example: with remaining a, b, c where a requires b and b requires c, the walk goes a to
        // b to c, and c is emitted. The next rounds emit b and then a, giving c, b, a.
        while(!newList.isEmpty())
        {
            Resource selectedResource = newList.get(0);
            Set<Resource> alreadySelectedResources = Collections.newSetFromMap(new IdentityHashMap<>());
            boolean newSelectedResource;
            do
            {
                newSelectedResource = false;

                for(Resource rs: newList)
                {
                    if (depends(selectedResource, rs) && !alreadySelectedResources.contains(rs))
                    {
                        selectedResource = rs;
                        alreadySelectedResources.add(selectedResource);
                        newSelectedResource = true;
                    }
                }
            }
            while(newSelectedResource);

            newList.remove(selectedResource);
            sorted.add(selectedResource);
        }

        sorted.addAll(applications);

        return sorted;
    }

    /**
     * True when resource has a requirement in the "taf.wiring.plugin" namespace whose attribute of
     * the same name equals the symbolic name of dependent. A null requirement list gives false.
     */
    private boolean depends(Resource resource, Resource dependent)
    {
        List<Requirement> resourceRequirements = resource.getRequirements();
        String dependentName = Util.getSymbolicName(dependent);
        if (resourceRequirements != null)
        {
            long count = resourceRequirements.stream()
                    .filter(r -> "taf.wiring.plugin".equals(r.getNamespace())
                            && dependentName.equals(r.getAttributeValue("taf.wiring.plugin")))
                    .count();

            if (count > 0)
            {
                return true;
            }
        }
        return false;
    }
}

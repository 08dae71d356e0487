/*
 * Installs, updates and removes application packages. The addPackage, updatePackage and
 * deletePackage entry points stop all plugins, call the matching application method and restart
 * plugins in a finally block; add and update restart only when start is true. Each operation locks
 * the runtime class object, and because Java monitors are reentrant, nested calls on the same
 * thread, such as a rollback delete inside an add, do not block. An add saves the definition,
 * processes the CGA configuration, adds capabilities and stores the package bytes. It then loads
 * the application as a temporary plugin context to install embedded plugins and run the init
 * handler. A delete runs the remove handler, removes what was added, and on failure tries to
 * restore the definition.
 */
package com.valtarex.mtp.core.module.app.support;

import com.valtarex.mtp.core.bundle.storage.PackageRepository;
import com.valtarex.mtp.core.bundle.storage.PackageStorage;
import com.valtarex.mtp.core.bundle.storage.PackageValidator;
import com.valtarex.mtp.core.bundle.support.PackageManagement;
import com.valtarex.mtp.core.generic.utils.BasicHandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionServiceInternal;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.app.ApplicationsService;
import com.valtarex.mtp.core.module.app.model.AppPluginDefinition;
import com.valtarex.mtp.core.module.app.model.ApplicationDefinition;
import com.valtarex.mtp.core.module.app.model.ApplicationsConstants;
import com.valtarex.mtp.core.module.app.model.Handlers;
import com.valtarex.mtp.core.module.capability.support.CapabilityManager;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.support.PluginManagement;
import com.valtarex.mtp.core.module.plugin.support.PluginValidator;
import com.valtarex.mtp.core.module.plugin.support.context.PluginContext;
import com.valtarex.mtp.core.module.plugin.support.context.PluginContextCache;
import com.valtarex.mtp.core.module.plugin.support.loader.PluginLoader;
import com.valtarex.mtp.core.module.plugin.support.storage.PluginRepository;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

/**
 * Handles the installation of applications on the platform.
 */
@Component
public class ApplicationsManagement extends PackageManagement implements ApplicationsService
{
    private static final Logger LOG = LoggerFactory.getLogger(ApplicationsManagement.class);

    @Autowired
    private UserDetailsAccessor userDetailsAccessor;

    @Autowired
    private AppDefinitionsRepository appRepository;

    @Autowired
    private PackageStorage packageStorage;

    @Autowired
    private PackageValidator packageValidator;

    @Autowired
    private PluginOperationService pluginOperationService;

    @Autowired
    private PluginContextCache pluginContextCache;

    @Autowired
    private PluginManagement pluginManagement;

    @Autowired
    private PluginLoader pluginLoader;

    @Autowired
    private PluginValidator pluginValidator;

    @Autowired
    private PluginRepository pluginRepository;

    @Autowired
    private CapabilityManager capabilityManager;

    @Autowired
    private MetaDataDefinitionServiceInternal metaDataDefinitionService;
    
    @Autowired
    private HandlerUtils handlerUtils;
    
    @Override
    public JsonNode addPackage(byte[] applicationPackage)
    {
        // With no start flag given, plugins are restarted after the install.
        return addPackage(applicationPackage, true);
    }

    @Override
    public JsonNode addPackage(byte[] applicationPackage, boolean start)
    {

    	// Every plugin is stopped for the whole install; the finally block restarts them even when
    	// addApplication throws, but with start false they stay stopped.
    	synchronized (getClass()) {
	        try {
	            pluginOperationService.stopAllPlugins(true);
	            return addApplication(applicationPackage);
	        } finally {
	            if (start) {
	                pluginOperationService.startAllPlugins();
	            }
	        }
    	}

    }

    @Override
    public JsonNode addApplication(byte[] applicationPackage)
    {
    	synchronized (getClass()) {
	        // Stays null if extraction fails, so the failure audit event then carries null.
	        ApplicationDefinition appDefinition = null;
	        try {
	            appDefinition = (ApplicationDefinition) extractDefinition(applicationPackage);

	            LOG.debug("Going to perform new Application validation");

	            // The duplicate check runs before the platform-version check, so an already
	            // installed application fails with APP_ADD_APP_EXISTS even when its version also
	            // mismatches.
	            packageValidator.validatePackageDoesNotExist(appRepository, appDefinition, MtpCoreError.APP_ADD_APP_EXISTS);
	            validateAppPackage(appDefinition);

	            // A fresh stream over the same bytes is used to store the package, because
	            // extraction has already consumed the array once.
	            appDefinition = doAddApp(appDefinition, new ByteArrayInputStream(applicationPackage));
		    	appRepository.raiseAuditEvent("successfulAppAdd", appDefinition);
		    	// Returns the JSON of the definition that doAddApp rebuilt from the saved node,
		    	// not the extracted one.
		    	return appDefinition.getOriginalData();

	        } catch (Exception e) {

		    	appRepository.raiseAuditEvent("failedAppAdd", appDefinition);
	            // Validation errors and doAddApp failures both leave through this path, after the
	            // failure audit event.
	            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.APP_ADD_FAILED);
	        }
    	}

    }

    /**
     * Performs the add steps in order and, on any failure, rolls back through deletePackage using
     * the definition as far as it got. The definition is saved before the package is stored, which
     * gives it the database id that doDeleteApplication needs before it removes anything. If
     * saving itself fails, the rollback sees the unsaved definition. deletePackage stops plugins
     * and always restarts them in its own finally block, so plugins run again after a failed add
     * even when the caller passed start false.
     */
    protected ApplicationDefinition doAddApp(ApplicationDefinition appDef, InputStream appPackage) throws IOException
    {
        ApplicationDefinition appDefinition = appDef;
        try {
            //save definition
            JsonNode savedDefinition = appRepository.createDefinitionNode(appDefinition.getOriginalData());
            // Replaces the extracted definition with one built from the saved node, so later steps
            // and any rollback use the stored data.
            appDefinition = appRepository.createDefinition(savedDefinition);
            LOG.debug("Create Application Definition {}", savedDefinition);

            //process CGA configuration
            userDetailsAccessor.processCgaConfiguration(appDefinition.getCgaConfiguration());

            //save capability definitions
            capabilityManager.addCapabilities(appDefinition);

            //save application package
            packageStorage.storePackage(appDefinition, appPackage, MediaType.APPLICATION_OCTET_STREAM_VALUE);

            //execute init handler
            loadAndExecuteAppHandlers(appDefinition, true);
            return appDefinition;
        }
        catch(Exception e){
            LOG.error("Error deploying application", e);
            // A failure in the rollback is discarded and the original exception e is rethrown;
            // either way the caller sees the same error.
            try{
                deletePackage(appDefinition.getOriginalData());
            }catch(Throwable t){
                throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.APP_ADD_FAILED);
            }
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.APP_ADD_FAILED);
        }
    }

    /**
     * Load the application handler to the plugin context cache and execute the application handler.
     *
     * @param appDefinition
     * @param isInit
     * @throws IOException
     */
    private void loadAndExecuteAppHandlers(ApplicationDefinition appDefinition, boolean isInit) throws IOException
    {
        // The context stays null until it is loaded, so the finally block only cleans up a context
        // that actually exists.
        PluginContext context = null;
        try{
            AppPluginDefinition definition = new AppPluginDefinition(appDefinition);
            //Load using the pluginLoader
            context = pluginLoader.loadPluginContext(definition);
            if(context != null) {
                //Add the plugin context to cache.
                pluginContextCache.add(context);
            }
            //Execute the application handler
            if (isInit)
            {
                // Embedded plugins are installed only on init and before the init handler runs;
                // the remove path does not touch them.
                addEmbeddedPlugins(context.getExplodedDirectory());
                executeHandler(appDefinition.getHandlers().getOnApplicationInitialization(), Handlers.ON_APP_INIT_METHOD, appDefinition);
        	} else {
        		executeHandler(appDefinition.getHandlers().getOnApplicationRemove(), Handlers.ON_APP_REMOVE_METHOD, appDefinition);
        	}
        }
        finally{
            //Remove the context from the cache and destroy.
            if(context != null) {
                // The context is removed from the cache by its plugin id and destroyed even when a
                // handler throws, so it only lives in the cache for the length of this call.
                pluginContextCache.remove(context.getPluginDefinition().getPluginId());
                context.destroy();
            }
        }
    }

    /**
     * Installs the plugins that the package embeds in its plugins folder, or updates those
     * installed already in an older version, as a plugin update allows; an installed plugin of
     * the same or a newer version is left as it is.
     */
    private void addEmbeddedPlugins(String explodedDirectory) throws IOException
    {
        // listFiles returns null when the plugins folder is missing or is not a directory, and the
        // loop below treats that as an empty array; only names ending in ".zip", matched
        // case-sensitively, are taken.
        File[] plugins = new File(explodedDirectory, ApplicationsConstants.APP_PLUGIN_DIR).listFiles((dir, name) -> name.endsWith(".zip"));
        for (File plugin : plugins == null ? new File[0] : plugins)
        {
            byte[] pluginPackage = Files.readAllBytes(plugin.toPath());
            PluginDefinition embedded = (PluginDefinition) pluginManagement.extractDefinition(pluginPackage);
            // Installed plugins are matched by name, not by plugin id.
            PluginDefinition installed = pluginRepository.findPluginDefinitionByName(embedded.getName());
            if (installed == null) {
                pluginManagement.addPlugin(pluginPackage, PluginDefinition.InstallationOriginator.APPLICATION);
            } else if (pluginValidator.compareVersions(installed.getVersion(), embedded.getVersion()).isUpdate()) {
                pluginManagement.updatePlugin(installed.getPluginId(), pluginPackage);
            }
        }
    }

    /**
     * Add and update both run this check; update skips the does-not-exist check because the
     * application is expected to be installed already.
     */
    private void validateAppPackage(ApplicationDefinition appDefinition)
    {
        LOG.debug("Going to perform new Application validation");

        packageValidator.validatePlatformVersion(appDefinition, MtpCoreError.APP_PLATFORM_VERSION_MISMATCH);
    }

    @Override
    public JsonNode updatePackage(String applicationId, byte[] applicationPackage)
    {
        return updatePackage(applicationId, applicationPackage, true);
    }

    @Override
    public JsonNode updatePackage(String applicationId, byte[] applicationPackage, boolean start)
    {
    	synchronized (getClass()) {
	        try {
	            pluginOperationService.stopAllPlugins(true);
	            return updateApplication(applicationId, applicationPackage);
	        } finally {
	            if (start) {
	                pluginOperationService.startAllPlugins();
	            }
	        }
    	}
    }

    @Override
    public JsonNode updateApplication(String applicationId, byte[] applicationPackage)
    {
    	synchronized (getClass()) {
	        LOG.debug("Update Application {} ", applicationId);

	        ApplicationDefinition updatedAppDef = null;
	        // The lookup runs outside the try, so an unknown id fails with APP_NOT_FOUND and
	        // raises no failure audit event.
	        ApplicationDefinition oldAppDef = appRepository.getDefinitionByIdOrFail(applicationId, MtpCoreError.APP_NOT_FOUND);

	        try {
	            ApplicationDefinition newAppDefinition = (ApplicationDefinition) extractDefinition(applicationPackage);
	            // The new package is validated before the old version is deleted, so a
	            // platform-version mismatch leaves the installed application untouched.
	            validateAppPackage(newAppDefinition);

	            LOG.debug("Going to delete the old version {}", oldAppDef);
	            // From here, if doAddApp fails it rolls back only the new version through its own
	            // catch, and this method does not reinstall oldAppDef.
	            doDeleteApplication(oldAppDef);

	            LOG.debug("Delete went fine. Going to add the new version {}", newAppDefinition);
	            updatedAppDef = doAddApp(newAppDefinition, new ByteArrayInputStream(applicationPackage));

		    	appRepository.raiseAuditEvent("successfulAppUpdate", updatedAppDef);

		    	LOG.debug("Update completed successfully {}", updatedAppDef);
	        } catch (Exception e) {
	            LOG.error("Error Updating application" + oldAppDef, e);
		    	appRepository.raiseAuditEvent("failedAppUpdate", oldAppDef);
	            // The error carries the old application's identifier, because the new definition
	            // may never have been saved.
	            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.APP_UPDATE_FAILED, oldAppDef.getAppIdentifier());
	        }

	        // Reached only when the try completed, so updatedAppDef is set.
	        return updatedAppDef.getOriginalData();
    	}
    }

    @Override
    public void deletePackage(JsonNode descriptor)
    {
    	synchronized (getClass()) {
	        try {
	            pluginOperationService.stopAllPlugins(true);
	            deleteApplication(descriptor);
	        } finally {
	            // Unlike add and update, delete has no start flag and always restarts plugins.
	            pluginOperationService.startAllPlugins();
	        }
    	}
    }

    @Override
    public void deleteApplication(JsonNode descriptor)
    {
    	// Declared outside the lock and the try, but the failure audit event uses the raw
    	// descriptor because createDefinition itself may be what failed.
    	ApplicationDefinition definition = null;
    	synchronized (getClass()) {
	        try {
	            definition = appRepository.createDefinition(descriptor);
	            doDeleteApplication(definition);
	            appRepository.raiseAuditEvent("successfulAppDelete", definition);
	        } catch (Exception e) {
	        	appRepository.raiseAuditEvent("failedAppDelete", descriptor);
	            // Rethrown unchanged, since doDeleteApplication already wraps its failures with
	            // APP_DELETE_FAILED.
	            throw e;
	        }
    	}
    }

    /**
     * Does nothing but log when getAppDbId is null. Otherwise it runs the remove handler, and the
     * finally block removes capabilities, the definition node and the stored package even if that
     * handler fails. For example, when the remove handler throws, the finally block still deletes
     * everything. compensateDelete then finds no stored package and returns, and the caller
     * receives APP_DELETE_FAILED although the application is fully removed.
     */
    private void doDeleteApplication(ApplicationDefinition definition) {
        try {
            if(null != definition.getAppDbId())
            {
                try {
                    loadAndExecuteAppHandlers(definition, false);
                } finally {
                    //remove capabilities
                    capabilityManager.removeCapabilities(definition);

                    LOG.debug("Going to delete the plugin definition {}", definition);
                    // The definition node is deleted by its key identifier and value, while
                    // compensateDelete later looks it up by database id.
                    appRepository.deleteDefinitionNodeByKey(definition.getKeyIdentifier(), definition.getKeyIdentifierValue());
                    LOG.debug("The plugin definition was deleted. Going to delete the DB file {}", definition);

                    packageStorage.deletePackage(definition);
                }
            }
            LOG.debug("Delete completed successfully {} ", definition);

        } catch (Exception e) {
            LOG.error("Error deleting plugin. Going to try to compensate", e);
            // Compensation runs before the wrapped error is thrown, so any restore has been
            // attempted by the time the caller sees the failure.
            compensateDelete(definition);
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.APP_DELETE_FAILED, definition.getAppIdentifier());
        }
    }

    /**
     * Attempts a restore only while the stored package still exists, which means the package
     * deletion at the end of the delete sequence did not complete. If the definition node can no
     * longer be found by database id, it is re-created from the original data and its capabilities
     * are added again. For example, if packageStorage.deletePackage throws, the package remains
     * and the definition is gone, so both are restored. Exceptions here are logged and swallowed,
     * so the caller's original error is the one that surfaces.
     */
    protected void compensateDelete(ApplicationDefinition definition) {

        try {
            if(!packageStorage.packageExists(definition)) {
                LOG.warn("Delete Compensation is not possible. There is no DB File for the application {}", definition);
                return;
            }
            if(null == appRepository.findDefinitionNodeById(definition.getAppDbId())) {
                LOG.warn("It seems that the application definition was deleted. It is possible that we could not delete the DB file {}", definition);
                appRepository.createDefinitionNode(definition.getOriginalData());
                capabilityManager.addCapabilities(definition);
            }

        } catch (Exception e) {
            LOG.error("Deletion compensation failed. There might be a partial delete", e);
        }
    }

    @Override
    public PackageRepository<ApplicationDefinition> getPackageRepo()
    {
        // Gives the base package management the application repository for its generic operations.
        return appRepository;
    }

    @Override
    public void addPackageFromFile(String packagePath, boolean delete, boolean start)
    {
    	// Delegates to PackageManagement; per the parameter names, the flags choose whether the
    	// source file is deleted and whether plugins are started.
    	super.addPackageFromFile(packagePath, delete, start);
    }

    @Override
    public String getDescriptorName()
    {
    	// Descriptor file name for application packages.
    	return "application.json";
    }

	/**
	 * Skips silently when the application defines no sequence for this event. Otherwise it builds
	 * the handler entity from the application's JSON and the model type and hierarchy of the
	 * "applications" metadata definition. Any failure is rethrown as APP_HANDLER_FAILED with the
	 * handler name and application identifier, which makes doAddApp roll back or
	 * doDeleteApplication compensate.
	 */
	public void executeHandler(JsonNode handlerSequence, String eventHandlerName, ApplicationDefinition definition)
	{
		if(handlerSequence != null)
		{

			try {
				LOG.info("Executing handler {} for Application {} ", eventHandlerName, definition.getOriginalData());
				MetaDataDefinitionData mds = metaDataDefinitionService.getMetaDataDefinitionByPath("applications");
				HandlerEntity handlerEntity = new BasicHandlerEntity(definition.getOriginalData(), mds.getModelConfiguration().getModelType(), mds.getModelConfiguration().getModelHierarchy());
				handlerUtils.executeHandlerSequence(handlerSequence, handlerEntity, eventHandlerName, definition.getAppIdentifier());
			} catch (Exception e) {
		            LOG.error("Error executing handler {} for Application {} ", eventHandlerName, definition.getOriginalData());
		            throw new MtpCoreRuntimeException(e, MtpCoreError.APP_HANDLER_FAILED, eventHandlerName, definition.getAppIdentifier());
			}
		}
	}
}

/*
 * Installs, updates and removes plugin packages given as raw bytes, on top of the generic package
 * handling. Adding extracts the definition, checks the package signature, validates it, and marks
 * it ENABLED and PENDING with the platform product. It then saves the definition before storing
 * the package, undoing both if storage fails. Updating stops plugins, deletes the old version
 * while keeping its schemas, and adds the new one with upgrade info. Deleting stops and unloads
 * through the distributed executor, validates, then removes schemas, definition and package,
 * attempting compensation on failure. Add, update and delete each lock on the class object and
 * raise success or failure audit events.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.core.bundle.action.Action;
import com.valtarex.mtp.core.bundle.storage.PackageRepository;
import com.valtarex.mtp.core.bundle.storage.PackageStorage;
import com.valtarex.mtp.core.bundle.support.PackageManagement;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;
import com.valtarex.mtp.core.module.plugin.PluginService;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition.AdministrationState;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition.InstallationOriginator;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition.InstallationState;
import com.valtarex.mtp.core.module.plugin.model.UpgradeInfo;
import com.valtarex.mtp.core.module.plugin.support.action.PluginDistributedExecutorService;
import com.valtarex.mtp.core.module.plugin.support.storage.PluginRepository;
import com.valtarex.mtp.core.security.crypto.SignatureValidator;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PluginManagement extends PackageManagement implements PluginService {

    private static final Logger LOG = LoggerFactory.getLogger(PluginManagement.class);

    @Autowired
    private PluginRepository pluginRepository;

    @Autowired
    private PackageStorage packageStorage;

    @Autowired
    private DefinitionsHelper definitionsHelper;

    @Autowired
    private PluginValidator pluginValidator;

    @Autowired
    private SignatureValidator signatureValidator;

    @Autowired
    private PluginOperationService pluginOpService;

    @Autowired
    private PluginDistributedExecutorService executor;

    /**
     * Read from the mtp.system.product property, defaulting to "DEFAULT", and written onto every
     * definition added here.
     */
    @Value("${mtp.system.product:DEFAULT}")
    private String platformProduct;

    // ----------------------------------------------------------------------------------
    // PackageManagement related methods

    @Override
    public JsonNode addPackage(byte[] pluginPackage) {
        return addPackage(pluginPackage, Boolean.TRUE);
    }

    @Override
    public JsonNode addPackage(byte[] pluginPackage, boolean start) {
        // Packages added through this path are always recorded with the SYSTEM originator.
        // Starting happens only after the add has fully succeeded.
        JsonNode added = addPlugin(pluginPackage, InstallationOriginator.SYSTEM);
        if (start) {
            executor.execute(added, Action.PLUGIN_START);
        }

        return added;
    }

    @Override
    public void addPackagesInDirectory(String directory, boolean delete, boolean start) {
        super.addPackagesInDirectory(directory, delete, start);
    }

    // ----------------------------------------------------------------------------------

    @Override
    public JsonNode addPlugin(byte[] pluginPackage, InstallationOriginator originator) {
        // Locking on the class object serialises add, update and delete across every caller, so
        // package and definition changes never interleave.
        synchronized (getClass()) {
            PluginDefinition pluginDefinition = null;
            try {
                // On this path the definition is extracted before the signature is checked. The
                // cast assumes the extracted descriptor is a PluginDefinition.
                pluginDefinition = (PluginDefinition) extractDefinition(pluginPackage);
                // we validate the file signature
                validateFileSignature(pluginPackage);
                pluginDefinition.updateInstallationOriginator(originator);
                pluginDefinition = doAddPlugin(pluginDefinition, pluginPackage);
                pluginRepository.raiseAuditEvent("successfulAdd", pluginDefinition.getOriginalData());
                return pluginDefinition.getOriginalData();
            } catch (Exception e) {
                // If extraction itself threw, pluginDefinition is still null and the failure audit
                // carries null.
                pluginRepository.raiseAuditEvent("failedAdd", pluginDefinition);
                throw e;
            }
        }
    }

    private PluginDefinition doAddPlugin(PluginDefinition pluginDef, byte[] pluginPackage) {

        // At this point definition is filled up.
        PluginDefinition pluginDefinition = pluginDef;

        // Validate plugin
        LOG.debug("Going to perform new plugin validation");
        // Validation runs before anything is persisted, so a rejected plugin leaves no definition
        // or package behind.
        pluginValidator.validateNewPlugin(pluginDefinition);

        // update administration state as Enabled
        pluginDefinition.updateAdministrationState(AdministrationState.ENABLED);
        // update installation state as Pending
        pluginDefinition.updateInstallationState(InstallationState.PENDING);

        // record the product where this plugin is installed
        pluginDefinition.updatePlatformProduct(platformProduct);

        // Create definition
        final JsonNode savedDefinition = pluginRepository.createDefinitionNode(pluginDefinition.getOriginalData());

        // The working definition is rebuilt from the saved node, so the package is stored against
        // what the repository actually holds.
        pluginDefinition = pluginRepository.createDefinition(savedDefinition);

        // Store package
        try {
            // The definition already exists at this point. If storing fails, both the package and
            // the definition are removed below.
            packageStorage.storePackage(pluginDefinition, pluginPackage, "application/octet-stream");
            // At this point we have the package and the definitions in place
            return pluginDefinition;
        } catch (Exception e) {
            // We can't deploy, delete definitions.
            try {
                packageStorage.deletePackage(pluginDefinition);
                pluginRepository.deletePluginByName(pluginDefinition.getName());
            } catch (Exception e1) {
                // Compensation errors are only logged, so the caller always sees PLUGIN_ADD_FAILED
                // wrapping the original storage error.
                LOG.error("Error during plugin addition compensation", e1);
            }
            LOG.error("Error deploying plugin", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.PLUGIN_ADD_FAILED);
        }
    }

    @Override
    public JsonNode updatePackage(String pluginId, byte[] pluginPackage) {
        return updatePackage(pluginId, pluginPackage, Boolean.TRUE);
    }

    @Override
    public JsonNode updatePackage(String pluginId, byte[] pluginPackage, boolean start) {
        try {
            // All plugins are stopped first, passing whether the target is not a core plugin.
            pluginOpService.stopAllPlugins(!pluginRepository.isCorePlugin(pluginId));
            return updatePlugin(pluginId, pluginPackage);
        } finally {
            if (start) {
                // This runs in finally, so plugins are restarted even when the update throws,
                // provided start is true.
                pluginOpService.startAllPlugins();
            }
        }
    }

    @Override
    public JsonNode updatePlugin(String pluginId, byte[] pluginPackage) {
        synchronized (getClass()) {
            // We fetch and validate the old plugin. It can throw an exception if the plugin does not
            // exist.
            LOG.debug("Update Plugin {} ", pluginId);
            PluginDefinition updatedPluginDef = null;
            // This lookup sits outside the try, so an unknown id throws without a failedUpdate
            // audit event.
            PluginDefinition oldPluginDefinition = pluginRepository.getPluginDefinitionByIdOrFail(pluginId);

            try {
                // we validate the file signature
                validateFileSignature(pluginPackage);

                // if it does, we parse the new file
                final PluginDefinition newPluginDefinition = (PluginDefinition) extractDefinition(pluginPackage);
                // The new version keeps the originator recorded for the installed one.
                newPluginDefinition.updateInstallationOriginator(oldPluginDefinition.getInstallationOriginator());

                // Validate that we can update old plugin to the new version
                LOG.debug("Going to perform plugin update validation.");
                // Validation happens before the old version is deleted, so a rejected update
                // leaves the installed plugin in place.
                pluginValidator.validatePluginUpdate(oldPluginDefinition, newPluginDefinition);
                LOG.debug("Validation passed. Going to update plugin {}", oldPluginDefinition);

                // At this point, the package is correct, so we delete the old version.
                LOG.debug("Going to delete the old version {}", oldPluginDefinition);
                // Passing false keeps the schema definitions so the new version can reuse them.
                doDeletePlugin(oldPluginDefinition, false);

                // set the upgrade info if the previous plugin was ready or already had upgrade info
                if (InstallationState.READY.equals(oldPluginDefinition.getInstallationState())
                        || oldPluginDefinition.getUpgradeInfo() != null) {
                    // For example, 1.0 READY updated to 1.1 records previous version 1.0. Updating
                    // again to 1.2 while that upgrade is still PENDING keeps 1.0, via
                    // getVersionToUpgradeFrom.
                    newPluginDefinition
                            .updateUpgradeInfo(new UpgradeInfo(UpgradeInfo.State.PENDING, getVersionToUpgradeFrom(oldPluginDefinition)));
                }

                LOG.debug("Delete went fine. Going to add the new version {}", newPluginDefinition);
                // The old version is already deleted when this add runs. Any failure here is
                // reported as PLUGIN_UPDATE_FAILED under the old plugin's name.
                updatedPluginDef = doAddPlugin(newPluginDefinition, pluginPackage);
                pluginRepository.raiseAuditEvent("successfulUpdate", updatedPluginDef);
                LOG.debug("Update completed successfully {}", updatedPluginDef);
            } catch (Exception e) {
                LOG.error("Error Updating plugin", e);
                pluginRepository.raiseAuditEvent("failedUpdate", oldPluginDefinition);
                throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.PLUGIN_UPDATE_FAILED, oldPluginDefinition.getName());
            }
            // Every failure path above throws, so updatedPluginDef is set whenever this line is
            // reached.
            return updatedPluginDef.getOriginalData();
        }
    }

    /**
     * while updating the plugin delete and add operation occurs to perform this version might be imp at the very start which
     * might be lost while update
     */
    protected String getVersionToUpgradeFrom(PluginDefinition oldPluginDefinition) {
        String versionToUpgradeFrom = oldPluginDefinition.getVersion();
        // in case of repeated update
        if (UpgradeInfo.State.PENDING.equals(oldPluginDefinition.getUpgradeState())) {
            // Repeated updates keep the first recorded previous version instead of the
            // intermediate one.
            versionToUpgradeFrom = oldPluginDefinition.getUpgradeInfo().getPreviousVersion();
        }
        return versionToUpgradeFrom;
    }

    @Override
    public void deletePackage(JsonNode pluginNode) {
        synchronized (getClass()) {

            PluginDefinition pluginDefinition = null;
            try {
                // The definition is built from the supplied node, not reloaded from the
                // repository.
                pluginDefinition = pluginRepository.createDefinition(pluginNode);
                // A full delete also removes the schema definitions, unlike the delete done during
                // an update.
                doDeletePlugin(pluginDefinition, true);
                pluginRepository.raiseAuditEvent("successfulDelete", pluginDefinition);
            } catch (Exception e) {
                pluginRepository.raiseAuditEvent("failedDelete", pluginDefinition);
                throw e;
            }
        }
    }

    private void doDeletePlugin(PluginDefinition pluginDefinition, boolean deleteSchemas) {
        LOG.debug("Going to delete {}", pluginDefinition);
        // The plugin is stopped and unloaded before anything is removed. If this throws, no data
        // has been deleted yet.
        executor.executeOrException(pluginDefinition.getOriginalData(), Action.PLUGIN_STOP_AND_UNLOAD);
        LOG.debug("Plugin is stopped, going to validate {}", pluginDefinition);
        // Validation runs after the stop, so a failed validation leaves the plugin stopped but
        // still installed.
        pluginValidator.validateDeletePlugin(pluginDefinition, deleteSchemas);
        try {
            LOG.debug("Validation passsed, going to try to delete the definitions {}", pluginDefinition);
            definitionsHelper.deleteDefinitions(pluginDefinition, deleteSchemas);
            LOG.debug("Schema Definitions deleted. Going to delete the plugin definition {}", pluginDefinition);
            pluginRepository.deletePluginByName(pluginDefinition.getName());
            LOG.debug("The plugin definition was deleted. Going to delete the DB file {}", pluginDefinition);
            // The package is removed last. compensateDelete relies on this order: an existing
            // package means the definition was not yet deleted or can be restored.
            packageStorage.deletePackage(pluginDefinition);
            LOG.debug("Delete completed sccessfully {} ", pluginDefinition);
        } catch (Exception e) {
            LOG.error("Error deleting plugin. Going to try to compensate", e);
            // Compensation runs before rethrowing, so the caller still receives
            // PLUGIN_DELETE_FAILED or the original error.
            compensateDelete(pluginDefinition);
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.PLUGIN_DELETE_FAILED, pluginDefinition.getName());
        }
    }

    private void validateFileSignature(byte[] packageBytes) {
        signatureValidator.validateSignature(packageBytes);
    }

    private void compensateDelete(PluginDefinition pluginDefinition) {

        try {
            // Check zipped file and definition existence.
            if (!packageStorage.packageExists(pluginDefinition)) {
                // If zipped files does not exists, we can not compensate anything
                // Because plugin definitionsHelper, operations and transformations have been deleted.
                // Before deleting the package we delete the definition. So if package still exists, definition is
                // also in the system.
                LOG.warn("Delete Compensation is not possible. There is no DB File for the plugin {}", pluginDefinition.getName());
                return;
            }

            // Depending on whether the definition node still exists, it is either recreated from
            // the in-memory data or reset to PENDING.
            if (null == pluginRepository.findDefinitionNodeById(pluginDefinition.getPluginId())) {
                // We delete plugin definition and schemas, reAdd them
                LOG.warn(
                        "It seems that the plugin definition was also deleted. As weel as the schemas. It is possible that we could not delete"
                                + "the DB file {}",
                        pluginDefinition.getName());
                pluginRepository.createDefinitionNode(pluginDefinition.getOriginalData());
            } else {
                // We delete schemas, reAdd them
                LOG.warn("Going to update plugin definition as unInitialized so that schemas are re-added on the next start");
                pluginDefinition.updateInstallationState(InstallationState.PENDING);
                pluginRepository.updateDefinitionNode(pluginDefinition.getOriginalData());
            }
        } catch (Exception e) {
            // Compensation failures are only logged, so they never hide the original delete error.
            LOG.error("Deletion compensation failed. There might be a partial delete", e);
        }
    }

    @Override
    public PackageRepository<PluginDefinition> getPackageRepo() {
        // The plugin repository serves as the package repository for the inherited package
        // handling.
        return pluginRepository;
    }

    @Override
    public String getDescriptorName() {
        // Descriptor name reported to the generic package handling for plugin packages.
        return "plugin.json";
    }
}

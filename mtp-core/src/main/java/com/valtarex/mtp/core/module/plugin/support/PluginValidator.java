/*
 * Checks plugin definitions before they are added, updated, started, stopped or deleted, and
 * checks their platform version. Each failed rule throws an MtpCoreRuntimeException carrying a
 * specific MtpCoreError, and the method returns normally when all rules pass. Add and update both
 * go through validatePluginPackage, which runs two checks. First it gives the dependency
 * calculator every stored definition node plus the candidate's raw JSON to sort. Then it applies
 * the classification's rules: optional schema validation of the classification properties, and a
 * single-plugin check. Start and stop checks look up each dependency or dependent in the
 * repository and read its state from the state service.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.core.bundle.storage.PackageValidator;
import com.valtarex.mtp.core.bundle.support.DependencyCalculator;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.valtarex.mtp.core.module.plugin.model.Dependency;
import com.valtarex.mtp.core.module.plugin.model.OperationalState;
import com.valtarex.mtp.core.module.plugin.model.PluginClassification;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.support.storage.PluginRepository;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.zafarkhaja.semver.Version;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PluginValidator {

    private static final Logger LOG = LoggerFactory.getLogger(PluginValidator.class);

    @Autowired
    private PluginRepository pluginRepository;
    @Autowired
    private DependencyCalculator dependencyCalculator;
    @Autowired
    private DefinitionsHelper definitionsHelper;
    @Autowired
    private PluginStateService stateService;
    @Autowired
    private PackageValidator packageValidator;
    @Autowired
    private PluginClassificationManager classificationManager;

    @Autowired
    private SchemaValidator schemaValidator;

    public void validateNewPlugin(PluginDefinition pluginDefinition) {
        // The existence check runs first, so a duplicate package is reported as
        // PLUGIN_ADD_PLUGIN_EXISTS before any dependency or classification work is done.
        packageValidator.validatePackageDoesNotExist(pluginRepository, pluginDefinition, MtpCoreError.PLUGIN_ADD_PLUGIN_EXISTS);
        LOG.debug("Validate Plugin Package");
        validatePluginPackage(pluginDefinition);
    }

    public void validatePluginUpdate(PluginDefinition oldPluginDefinition, PluginDefinition newPluginDefinition) {
        LOG.debug("Validate Names match");
        // Names are compared with case-sensitive equals. A mismatch reports the old plugin id and
        // both names.
        if(!oldPluginDefinition.getName().equals(newPluginDefinition.getName())){
          throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_UPDATE_NAME_MISMATCH,
            oldPluginDefinition.getPluginId(), oldPluginDefinition.getName(), newPluginDefinition.getName());
        }
        LOG.debug("Validate Plugin Package");
        // Package validation runs before the version check, so a classification or dependency
        // failure is reported even when the version would also be rejected.
        validatePluginPackage(newPluginDefinition);
        LOG.debug("Validate Update version");
        // EvalPluginVersion decides from the old and new version strings. When isUpdate is false,
        // the update is rejected as already updated.
        if (!compareVersions(oldPluginDefinition.getVersion(), newPluginDefinition.getVersion()).isUpdate()) {
            throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_UPDATE_ALREADY_UPDATED);
        }
    }

    /**
     * The list returned by the repository is extended in place, so it must be modifiable. The
     * candidate's original data is sorted together with every stored node, so its dependencies are
     * seen in the context of installed plugins. The sorted result is not kept.
     */
    private void validateNoDependencyCycles(PluginDefinition pluginDefinition) {
        List<JsonNode> allPlugins = pluginRepository.findAllDefinitionNodes();
        allPlugins.add(pluginDefinition.getOriginalData());
        dependencyCalculator.sortPluginNodes(allPlugins);
    }

    /**
     * Package-private so other classes in the package can call it. The dependency step always runs
     * before the classification step.
     */
    void validatePluginPackage(PluginDefinition pluginDefinition) {
        LOG.debug("Validate no cycle dependencies");
        validateNoDependencyCycles(pluginDefinition);
        validatePluginClassification(pluginDefinition);
    }

    protected void validatePluginClassification(PluginDefinition pluginDefinition) {
        LOG.debug("Validate plugin classification rules");
        // The classification is looked up by the name in the definition, and the result is used
        // without a null check.
        PluginClassification classification = classificationManager.getPluginClassification(pluginDefinition.getClassification());
        LOG.debug("Validate classificationPropsSchemaId");
        String classificationPropsSchemaId = classification.getClassificationPropertiesSchemaId();
        // A blank schema id (null, empty or whitespace) skips schema validation of the
        // classification properties entirely.
        if (!StringUtils.isBlank(classificationPropsSchemaId)) {
            JsonNode classificationProps = pluginDefinition.getClassificationProperties();
            schemaValidator.validateJson(classificationPropsSchemaId,
                    classificationProps, SchemaValidator.ValidationLevel.POST_IN_MEMORY);
        }
        // For a single-plugin classification, a stored plugin with the same classification and the
        // same name passes, which lets a plugin be updated. Example: plugin "a" is stored with
        // classification X and plugin "b" with X is being added, so PLUGIN_MULTIPLE_NOT_ALLOWED is
        // thrown naming "a" and X.
        if (!classification.getAllowMultiplePlugins()) {
            LOG.debug("Validate no multiple plugins. Make sure that there is not another plugin with diff name");
            PluginDefinition existing = pluginRepository.findDefinitionByKey("classification", pluginDefinition.getClassification());
            if (existing != null && !existing.getName().equals(pluginDefinition.getName())) {
                throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_MULTIPLE_NOT_ALLOWED, existing.getName(), pluginDefinition.getClassification());
            }
        }
    }

    public void validatePlatformVersion(PluginDefinition pluginDefinition) {
        LOG.debug("Validate Platform Version statisfies plugin");
        packageValidator.validatePlatformVersion(pluginDefinition, MtpCoreError.PLUGIN_PLATFORM_VERSION_MISMATCH);
    }

    /**
     * With deleteSchemas false, nothing is checked.
     */
    public void validateDeletePlugin(PluginDefinition pluginDefinition, boolean deleteSchemas) {
        if (deleteSchemas) {
            definitionsHelper.canDeleteDefinitions(pluginDefinition);
        }
    }

    /**
     * Dependencies are checked in order, and the first failure stops the loop. Each dependency is
     * checked in turn for being missing, not started, then version mismatch.
     */
    public void validateDependenciesAreStarted(PluginDefinition pluginDefinition) {
        for (Dependency dependency : pluginDefinition.getDependencies()) {
            PluginDefinition dependencyPlugin = pluginRepository.findPluginDefinitionByName(dependency.getName());
            if (dependencyPlugin == null) {
                LOG.error("Cannot start plugin {} because dependency plugin {} is missing ", pluginDefinition.getName(), dependency.getName());
                throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_START_DEPENDENCY_MISSING, pluginDefinition.getName(), dependency.getName());
            }
            // Comparing from the constant means a null state counts as not started.
            if (!OperationalState.State.STARTED.equals(stateService.getPluginOperationalState(dependencyPlugin.getPluginId()).getState())) {
                LOG.error("Cannot start plugin {} because dependency plugin {} is not started ", pluginDefinition.getName(), dependency.getName());
                throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_START_DEPENDENCY_STOPPED, pluginDefinition.getName(), dependency.getName());
            }
            // The stored version is normalized before semver parsing. satisfies takes the
            // dependency's version expression, so running "2.1.0" passes ">=2.0.0" but fails
            // ">=3.0.0".
            Version versionRunning = Version.valueOf(packageValidator.normalizeVersion(dependencyPlugin.getVersion()));
            if (!versionRunning.satisfies(dependency.getVersion())) {
                LOG.error("Cannot start plugin {} because dependency plugin {} with version {} does not satisfies the required version {}. ",
                        pluginDefinition.getName(), dependency.getName(), dependencyPlugin.getVersion(), dependency.getVersion());
                throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_START_DEPENDENCY_MISMATCH,
                        pluginDefinition.getName(), dependency.getName(), dependencyPlugin.getVersion(), dependency.getVersion());
            }

        }
    }

    public void validateDependentsAreStopped(PluginDefinition pluginDefinition) {
        // Dependents come back as JSON nodes. path("name") yields empty text when the field is
        // absent, so such a node finds no plugin by that name.
        Iterable<JsonNode> dependents = dependencyCalculator.findDependentPlugins(pluginDefinition.getName());
        for (JsonNode dependent : dependents) {
            String name = dependent.path("name").asText();
            PluginDefinition dependentPlugin = pluginRepository.findPluginDefinitionByName(name);
            // A dependent missing from the repository is skipped. Any state other than STOPPED,
            // including null, blocks the stop.
            if (dependentPlugin != null &&
                    !OperationalState.State.STOPPED.equals(stateService.getPluginOperationalState(dependentPlugin.getPluginId()).getState())) {
                LOG.error("Cannot stop plugin {} because dependent plugin {} is not stopped ", pluginDefinition.getName(), name);
                throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_STOP_DEPENDENCY_STARTED, pluginDefinition.getName(), name);
            }
        }
    }

    /**
     * Replaces the injected package validator, and later validations use the given instance.
     */
    public void setPackageValidator(PackageValidator packageValidator) {
        this.packageValidator = packageValidator;
    }

    /**
     * A new EvalPluginVersion is built on each call and holds both version strings.
     */
    public EvalPluginVersion compareVersions(String existingVersion, String incomingVersion) {
        return new EvalPluginVersion(existingVersion, incomingVersion);
    }

}

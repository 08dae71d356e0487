package com.valtarex.mtp.core.bundle.storage;

import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.zafarkhaja.semver.Version;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Checks run on package definitions before they are stored: key uniqueness and platform
 * compatibility.
 */
@Component
public class PackageValidator {

    private static final Logger LOG = LoggerFactory.getLogger(PackageValidator.class);

    // Version support
    @Value("${mtp.generic.rest.apiVersion}")
    private String apiVersion;

    /**
     * Verifies that no package with the same key identifier already exists in the repository
     *
     * @param repository
     * @param definition
     * @param error
     */
    public void validatePackageDoesNotExist(PackageRepository<?> repository, PackageDefinition definition, MtpCoreError error) {
        LOG.debug("Validate there is no existing package");
        // Uniqueness is judged only by the key identifier and its value.
        JsonNode pluginNode = repository.findDefinitionNodeByKey(definition.getKeyIdentifier(), definition.getKeyIdentifierValue());
        if (pluginNode != null) {
            throw new MtpCoreRuntimeException(error, definition.getKeyIdentifierValue());
        }
    }

    /**
     * Verifies if a given mtp package version is supported by the platform
     *
     * @param definition
     * @param error
     */
    public void validatePlatformVersion(PackageDefinition definition, MtpCoreError error) {
        // apiVersion must be a full semver string such as 1.3.0, or parsing fails on every call.
        Version currentApiVersion = Version.valueOf(apiVersion);
        // The package's platform version is read as a semver range. For example, ">=1.2.0" passes
        // on 1.3.0, while "<1.0.0" fails.
        if (!currentApiVersion.satisfies(normalizeVersion(definition.getPlatformVersion()))) {
            LOG.error("Package {} requires platform version {}, but the current platform is at version {}", definition.getKeyIdentifierValue(),
                    definition.getPlatformVersion(),
                    apiVersion);
            throw new MtpCoreRuntimeException(error,
                    definition.getKeyIdentifierValue(),
                    definition.getPlatformVersion(),
                    apiVersion);
        }
    }

    /**
     * Handy method to normalize a version string into something semver library can understand
     *
     * @param version
     * @return
     */
    public String normalizeVersion(String version) {
        // A null or empty version becomes "*", which every version satisfies, so packages that
        // declare none always pass.
        return StringUtils.isEmpty(version) ? "*" : version;
    }

}

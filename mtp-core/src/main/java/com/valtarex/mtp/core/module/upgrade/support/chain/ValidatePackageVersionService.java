/*
 * Checks the platform version against the package before anything is installed. It reads the
 * current and new versions recorded by the application extraction step, and the required version
 * and downgrade flag from the package metadata, so those steps must run first. A failed check
 * throws, which stops the rest of the chain.
 */
package com.valtarex.mtp.core.module.upgrade.support.chain;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.upgrade.model.UpgradeMetadataDefinition;
import com.github.zafarkhaja.semver.Version;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ValidatePackageVersionService extends AbstractUpgradeManagerService {

    private static final Logger LOG = LoggerFactory.getLogger(ValidatePackageVersionService.class);

    @Override
    void execute(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        validatePlatformVersion(definition);
    }

    private void validatePlatformVersion(UpgradeMetadataDefinition definition) {
        validateMajorVersion(definition);
        validateDowngrade(definition);
    }

    private void validateMajorVersion(UpgradeMetadataDefinition definition) {
        // Version.valueOf expects a semantic version string and throws if the value cannot be
        // parsed.
        Version currentVersion = Version.valueOf(definition.getCurrentVersion());

        // Pre-release platforms skip the required version check
        boolean isPreRelease = !currentVersion.getPreReleaseVersion().isEmpty();

        // The package version is used as a version expression. For example, current 2.1.0 against
        // the expression >=2.0.0 is satisfied; against >=3.0.0 it is not.
        boolean isRequiredVersion = currentVersion.satisfies(normalizeVersion(definition.getPackageVersion()));

        // A pre-release platform such as 2.2.0-rc.1 passes whatever expression is given, because
        // the OR is already true.
        boolean update = isPreRelease || isRequiredVersion;

        if (!update) {
            LOG.error("Package {} requires platform version {}, but the current platform is at version {}", definition.getPackageIdentifier(), definition.getPackageVersion(), definition.getCurrentVersion());
            throw new MtpCoreRuntimeException(MtpCoreError.UPGRADE_VERSION_MISMATCHING, definition.getPackageIdentifier(), definition.getPackageVersion(), definition.getCurrentVersion());
        }
    }

    private void validateDowngrade(UpgradeMetadataDefinition definition) {
        Version currentVersion = Version.valueOf(definition.getCurrentVersion());

        Version newVersion = Version.valueOf(definition.getNewVersion());


        // With downgrades disallowed, current 2.1.0 and new 2.0.5 fails because 2.0.5 is lower.
        // Equal versions pass, since lessThan is strict.
        if (!definition.isAllowedDowngrade() && newVersion.lessThan(currentVersion)) {
            LOG.error("platform requires greater package version, package version is at {}, but the current platform is at version {}", definition.getNewVersion(), definition.getCurrentVersion());
            throw new MtpCoreRuntimeException(MtpCoreError.UPGRADE_PACKAGE_VERSION_TO_SMALL, definition.getPackageIdentifier(), definition.getPackageVersion(), definition.getCurrentVersion());
        }
    }

    // An empty required version matches any platform version
    private String normalizeVersion(String version) {
        // An empty string or null becomes the wildcard expression.
        return StringUtils.isEmpty(version) ? "*" : version;
    }
}

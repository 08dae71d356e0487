/*
 * Works out whether an incoming semantic version string should be treated as an update over an
 * existing one, and keeps both parsed versions; Lombok generates the accessors.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.github.zafarkhaja.semver.Version;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class EvalPluginVersion {

    /**
     * True when the incoming version is newer than the existing one. Also true when both strings
     * are blank, or when the existing version is a prerelease reinstalled with the identical
     * string.
     */
    private boolean update;
    private boolean prereleaseUpdate;
    private Version existingVersion;
    private Version incomingVersion;

    @SuppressWarnings("unused")
    private EvalPluginVersion() {
    }

    public EvalPluginVersion(String existing, String incoming) {

        if (StringUtils.isNotBlank(existing)) {
            this.existingVersion = Version.valueOf(existing);
        }

        if (StringUtils.isNotBlank(incoming)) {
            this.incomingVersion = Version.valueOf(incoming);
        }

        if (this.existingVersion != null && this.incomingVersion != null) {
            boolean isPrerelease = false;
            if (!this.existingVersion.getPreReleaseVersion().isEmpty()) {
                // The prerelease suffix is dropped before comparing. For example, existing
                // "1.2.0-beta" with incoming "1.2.0" compares 1.2.0 against 1.2.0, which is not
                // lower, and the raw strings differ, so update stays false. Incoming "1.3.0" gives
                // true.
                this.existingVersion = Version.valueOf(this.existingVersion.getNormalVersion());
                isPrerelease = true;
            }

            // as only alphanumerals are allowed in prerelease we treat it as complete
            // string
            this.prereleaseUpdate = isPrerelease && existing.equals(incoming);
            this.update = this.existingVersion.lessThan(this.incomingVersion) || prereleaseUpdate;
        } else {
            this.prereleaseUpdate = false;
            // Both blank counts as an update. If only one of the two is given, update is false.
            this.update = this.existingVersion == null && this.incomingVersion == null;
        }
    }
}

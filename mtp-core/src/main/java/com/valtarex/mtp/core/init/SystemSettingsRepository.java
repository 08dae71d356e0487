/*
 * Reads and writes the single system-settings document in Mongo and compares its stored version
 * with the code version as semantic versions. A missing document signals a new install.
 */
package com.valtarex.mtp.core.init;

import com.valtarex.mtp.core.model.common.SystemSettings;
import com.github.zafarkhaja.semver.Version;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class SystemSettingsRepository {

    private static final String SYSTEM_SETTINGS_COLLECTION = "systemsettings";

    @Autowired
    private MongoTemplate mongoTemplate;

    @Value("${mtp.generic.rest.apiVersion}")
    private String apiVersion;

    /**
     * An empty query returns the first document in the collection, or null when there is none.
     */
    public SystemSettings getSystemSettings() {
        return mongoTemplate.findOne(new Query(), SystemSettings.class, SYSTEM_SETTINGS_COLLECTION);
    }

    /**
     * Copying the existing id makes save replace the stored document rather than insert a second
     * one.
     */
    public void setSystemSettings(SystemSettings settings) {
        SystemSettings existing = getSystemSettings();
        if (existing != null) {
            settings.setOid(existing.getOid());
        }
        mongoTemplate.save(settings, SYSTEM_SETTINGS_COLLECTION);
    }

    public String getVersionInCode() {
        return apiVersion;
    }

    /**
     * Expects the settings document to exist.
     */
    public String getVersionInDb() {
        return getSystemSettings().getSystemVersion();
    }

    /**
     * A null state is treated the same as OK.
     */
    public boolean isDbOk() {
        return getSystemSettings().getDbState() == null || SystemSettings.DBState.OK.equals(getSystemSettings().getDbState());
    }

    public boolean isNewInstall() {
        return getSystemSettings() == null;
    }

    public boolean shouldUpgradeDb() {
        Version currentVersion = Version.valueOf(getVersionInDb());
        Version codeVersion = Version.valueOf(getVersionInCode());
        return codeVersion.greaterThan(currentVersion);
    }

    /**
     * The reverse of shouldUpgradeDb: true when the database is ahead, e.g. stored 2.0.0 against
     * code 1.9.0. Equal versions make both methods return false.
     */
    public boolean shouldUpgradeCode() {
        Version currentVersion = Version.valueOf(getVersionInDb());
        Version codeVersion = Version.valueOf(getVersionInCode());
        return currentVersion.greaterThan(codeVersion);
    }
}

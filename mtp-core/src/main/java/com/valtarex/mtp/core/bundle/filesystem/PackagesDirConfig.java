package com.valtarex.mtp.core.bundle.filesystem;

import com.valtarex.mtp.core.filesystem.DataDirectoryConfig;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The directories used for packages, all under the system data directory. Every directory returned
 * ends with the separator, so callers can append a relative path and Spring can serve the static
 * directories as resource locations.
 */
@Component
public class PackagesDirConfig implements DataDirectoryConfig {

    @Value("${mtp.system.data.directory:data/}")
    private String systemDataDirectory;

    @Override
    public String getSystemDataDirectory() {
        return systemDataDirectory.endsWith(Constants.SEPARATOR) ? systemDataDirectory : systemDataDirectory + Constants.SEPARATOR;
    }

    /**
     * Application packages installed at the first start.
     */
    public String getAppsDefaultDir() {
        return dir("apps/default/");
    }

    public String getAppsHotDeployDir() {
        return dir("apps/hotdeploy/");
    }

    public String getAppsExplodedDir() {
        return dir("apps/exploded/");
    }

    public String getAppsStaticContentDir() {
        return dir("apps/static/");
    }

    /**
     * Plugin packages installed at the first start.
     */
    public String getPluginsDefaultDir() {
        return dir("plugins/default/");
    }

    public String getPluginsHotDeployDir() {
        return dir("plugins/hotdeploy/");
    }

    public String getPluginsExplodedDir() {
        return dir("plugins/exploded/");
    }

    public String getImportExplodedDir() {
        return dir("import/exploded/");
    }

    public String getConsoleDir() {
        return dir("console/");
    }

    public String getDownloadsDir() {
        return dir("downloads/");
    }

    private String dir(String relativePath) {
        return getSystemDataDirectory() + relativePath;
    }
}

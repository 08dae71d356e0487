/*
 * Adds plugin packages dropped into the hot-deploy directory: when a file's creation is complete,
 * its full path is passed to the plugin service to add the package. getHotDeployDir returns the
 * plugins hot-deploy directory from PackagesDirConfig, whatever directory was given to the
 * constructor.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.core.bundle.filesystem.HotDeployListener;
import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.module.plugin.PluginService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PluginsHotDeployListener extends HotDeployListener {

    @Autowired
    PluginService pluginService;

    @Autowired
    private PackagesDirConfig packagesDirConfig;

    public PluginsHotDeployListener() {
        // The no-argument constructor passes null to the base class.
        super(null);
    }

    public PluginsHotDeployListener(String hotDeployDir) {
        super(hotDeployDir);
    }

    @Override
    public void completeFileCreatedProcess(String fullPath) {
        pluginService.addPackageFromFile(fullPath, true, true);
    }

    @Override
    public String getHotDeployDir() {
        return packagesDirConfig.getPluginsHotDeployDir();
    }
}

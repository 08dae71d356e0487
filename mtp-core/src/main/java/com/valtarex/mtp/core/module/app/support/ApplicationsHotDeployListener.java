/*
 * Adapts the generic hot-deploy directory listener to applications. The watched directory comes
 * from PackagesDirConfig through the getHotDeployDir override, not from the constructor argument,
 * and each file whose creation completes is installed with the delete and start flags both set.
 */
package com.valtarex.mtp.core.module.app.support;

import com.valtarex.mtp.core.bundle.filesystem.HotDeployListener;
import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.module.app.ApplicationsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationsHotDeployListener extends HotDeployListener
{
    @Autowired
    ApplicationsService appService;

    @Autowired
    private PackagesDirConfig packagesDirConfig;

    public ApplicationsHotDeployListener() {
    	// Passes null because getHotDeployDir supplies the directory from configuration.
    	super(null);
    }

    public ApplicationsHotDeployListener(String hotDeployDir)
    {
    	super(hotDeployDir);
    }

	@Override
	public void completeFileCreatedProcess(String fullPath)
	{
    	// The two true arguments are the delete and start flags of addPackageFromFile.
    	appService.addPackageFromFile(fullPath, true, true);
	}

	@Override
	public String getHotDeployDir() {
		return packagesDirConfig.getAppsHotDeployDir();
	}
}

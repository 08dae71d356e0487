package com.valtarex.mtp.core.module.upgrade.support.chain;

import com.valtarex.mtp.core.module.upgrade.model.UpgradeMetadataDefinition;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Component;

@Component
public class UpgradeMustRestartService extends AbstractUpgradeManagerService {

    /**
     * No work of its own; this node only wraps the nodes after it.
     */
    @Override
    void execute(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
    }

    // Runs the rest of the chain with all plugins stopped, then restarts them and removes the upgrade folder.
    @Override
    void skipToNextService(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        try {
            // Stopping happens inside the try, so plugins are restarted even if stopping them
            // throws.
            pluginOperationService.stopAllPlugins(true);
            super.skipToNextService(rootUpgradeFolder, definition);
        } finally {
            // Runs on failure too. The folder is removed before any exception reaches the caller,
            // and deletion errors are ignored.
            pluginOperationService.startAllPlugins();
            FileUtils.deleteQuietly(new File(rootUpgradeFolder));
        }

    }
}

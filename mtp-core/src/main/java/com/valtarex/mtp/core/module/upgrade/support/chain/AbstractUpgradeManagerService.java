/*
 * Shared helpers for the upgrade chain steps: one finds the only file in a folder and one reads a
 * file fully into memory, turning any I/O failure into an upgrade read error. It also holds an
 * injected plugin operation service that subclasses can use.
 */
package com.valtarex.mtp.core.module.upgrade.support.chain;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

abstract class AbstractUpgradeManagerService extends AbstractUpgradeService {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractUpgradeManagerService.class);
    @Autowired
    PluginOperationService pluginOperationService;

    /**
     * The folder must end with a separator, because the entry name is joined to it directly. The
     * assertion fails if the folder is missing or unreadable (list gives null), or if it holds
     * zero or more than one entry.
     */
    String getFirstFileFromFolder(String folder) {
        File dir = new File(folder);
        String[] files = dir.list();
        Assert.isTrue(files != null && files.length == 1);
        return folder + files[0];
    }

    byte[] readBytesFromFile(String file) {
        try {
            // The whole file is loaded at once, so memory use grows with the package size.
            return Files.readAllBytes(Paths.get(file));
        } catch (IOException e) {
            LOG.error("Error read from file {}", file, e);
            throw new MtpCoreRuntimeException(MtpCoreError.UPGRADE_READ_FILE_EXCEPTION);
        }
    }
}

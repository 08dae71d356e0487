/*
 * Reads the only file in the log folder and stores its text, decoded as UTF-8, as the definition's
 * changes log.
 */
package com.valtarex.mtp.core.module.upgrade.support.chain;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.upgrade.model.UpgradeMetadataDefinition;

import java.io.UnsupportedEncodingException;

import org.springframework.stereotype.Component;

@Component
public class ExtractChangeLogService extends AbstractUpgradeManagerService {

    @Override
    void execute(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        definition.setChangesLog(extractChangeLog(rootUpgradeFolder));
    }

    private String extractChangeLog(String rootUpgradeFolder) {
        // Fails through the single-file assertion if the log folder is missing or holds more than
        // one entry.
        String logFile = getFirstFileFromFolder(rootUpgradeFolder + "log/");
        byte[] changesLog = readBytesFromFile(logFile);

        try {

            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            return new String(changesLog, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new MtpCoreRuntimeException(MtpCoreError.UPGRADE_READ_FILE_EXCEPTION, e);
        }
    }
}

/*
 * Applies an upgrade step's modification list in list order, dispatching each entry by its type.
 * DATA_LOADER loads data from the entry's location under the owner, and HANDLER runs the
 * configured handler through HandlerUtils. DB_SCRIPT and any other type throw a runtime exception,
 * which stops the rest of the list.
 */
package com.valtarex.mtp.core.upgrader;

import com.valtarex.mtp.core.dataloader.FileDataLoader;
import com.valtarex.mtp.core.generic.utils.BasicHandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.upgrader.model.Modification;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ModificationProcessor {
    private static final String MODIFICATION_MODEL = "Modification";

    private static final String PARAMETER = "parameter";

    private static final String HANDLER_METHOD_NAME = "onExecuteModification";

    @Autowired
    private FileDataLoader dataLoader;

    @Autowired
    private HandlerUtils handlerUtils;

    public void apply(List<Modification> modifications, String rootLocation, String owner) {
        // The list must not be null. A modification that throws leaves the earlier ones applied
        // and the later ones skipped.
        modifications.forEach(mod -> apply(mod, rootLocation, owner));
    }

    private void apply(Modification modification, String rootLocation, String owner) {
        switch (modification.getModificationType()) {
            case DATA_LOADER:
                dataLoader.loadData(modification.getDataLoaderLocation(),rootLocation, owner);
                break;
            case HANDLER:
                JsonNode handlerInfo = modification.getHandler();
                // The handler's onExecuteModification entry is passed as the entry to execute, and
                // its parameter entry is wrapped in a BasicHandlerEntity under the model name
                // Modification.
                handlerUtils.executeHandlerEntry(handlerInfo.path(HANDLER_METHOD_NAME), new BasicHandlerEntity(handlerInfo.path(PARAMETER), MODIFICATION_MODEL, null), HANDLER_METHOD_NAME, owner);
                break;
            case DB_SCRIPT:
                // DB_SCRIPT is recognised but rejected with a not-supported code, which is
                // distinct from the invalid code used for unknown types.
                throw new MtpCoreRuntimeException(MtpCoreError.UPGRADER_MODIFICATION_TYPE_NOT_SUPPORTED, modification.getModificationType().toString());
            default:
                throw new MtpCoreRuntimeException(MtpCoreError.UPGRADER_MODIFICATION_TYPE_INVALID, modification.getModificationType().toString());
        }
    }
}

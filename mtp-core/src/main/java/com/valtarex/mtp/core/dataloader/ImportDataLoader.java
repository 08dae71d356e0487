package com.valtarex.mtp.core.dataloader;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.ObjectError;

@Component
public class ImportDataLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImportDataLoader.class);

    @Autowired
    FileDataLoader dataLoader;

    /**
     * Takes the ImportDataLoaderDescriptor object that contains all the locations and the root location to fetch the json files.
     * 
     * @param data
     *            Contains array list of metadata instance locations
     * @param rootLocation
     *            root location to fetch json
     */
    public void loadInstancesData(ImportDataLoaderDescriptor data, String rootLocation) {
        // Errors are collected over all instance nodes and reported together in one exception;
        // only an empty list counts as a successful import.
        List<ObjectError> errors = dataLoader.loadMetaDataInstanceNodes(data.getMetaDataInstances(), rootLocation, false);
        if (!errors.isEmpty()) {
            LOGGER.error("Errors found during import");
            throw new MtpCoreRuntimeException(errors, MtpCoreError.DATA_IMPORT_SERVICE_FAILURES);
        }
    }

}

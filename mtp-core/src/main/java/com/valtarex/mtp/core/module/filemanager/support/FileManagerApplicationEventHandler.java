/*
 * Before-delete hook that passes the record being deleted to FileManagerService.deleteFile, so its
 * stored content is removed. It returns the input unchanged. An exception from deleteFile
 * propagates out of the hook.
 */
package com.valtarex.mtp.core.module.filemanager.support;

import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.module.filemanager.FileManagerService;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("fileManagerApplicationEventHandler")
public class FileManagerApplicationEventHandler implements OnBeforeDelete {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(FileManagerApplicationEventHandler.class);
	
	@Autowired
    private FileManagerService fileManagerService;

	@Override
	public JsonNode onBeforeDelete(JsonNode dataIn) {
		LOGGER.debug("deleting file: {}", dataIn);
		fileManagerService.deleteFile(dataIn);
		return dataIn;
	}

    
}

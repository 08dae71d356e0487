/*
 * Repository for file metadata records, bound to the "filemanager" path, the same name FileManager
 * uses to look up its domain service. It converts JSON nodes into FileMetadataDefinition objects
 * with JsonUtil. A conversion failure is logged and rethrown as FILE_METADATA_PARSE.
 */
package com.valtarex.mtp.core.module.filemanager.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.bundle.storage.PackageRepository;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.filemanager.model.FileMetadataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FileMetadataRepository  extends PackageRepository<FileMetadataDefinition> {
	private static final Logger LOG = LoggerFactory.getLogger(FileMetadataRepository.class);
    
	public FileMetadataRepository() {
		// Hands the definition class to PackageRepository, which uses it for the records of this
		// repository.
		super(FileMetadataDefinition.class);
	}

	@Override
	public String getPath() {
    	return "filemanager";
    }

	@Override
	public FileMetadataDefinition createDefinition(JsonNode metadata) {
		try{
			// FileManager relies on this conversion throughout, so malformed metadata fails every
			// operation that parses it.
			return JsonUtil.toValueType(metadata, FileMetadataDefinition.class);
		} catch (Exception e) {
			LOG.info("Unable to parse metadata: " + metadata, e);
			throw new MtpCoreRuntimeException(e, MtpCoreError.FILE_METADATA_PARSE);
		}
	}

}

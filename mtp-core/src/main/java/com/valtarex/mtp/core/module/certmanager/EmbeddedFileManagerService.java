/*
 * Declares adding, reading by metadata or JSON path, and deleting embedded files described by JSON
 * metadata.
 */
package com.valtarex.mtp.core.module.certmanager;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.web.multipart.MultipartFile;

public interface EmbeddedFileManagerService {
	JsonNode addFile(JsonNode metadata, MultipartFile multipartFile);

	byte[] getFile(JsonNode metadata);
	
	byte[] getFile(String jsonPath);

	void deleteFile(JsonNode metadata);
	
}

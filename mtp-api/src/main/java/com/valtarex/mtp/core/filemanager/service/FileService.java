/*
 * Declares file reads by JSON body or id, multipart uploads returning JSON, and copying a file by
 * id into a parent folder under a name.
 */
package com.valtarex.mtp.core.filemanager.service;

import com.valtarex.mtp.core.filemanager.model.File;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.web.multipart.MultipartFile;

public interface FileService {
    File getFile(JsonNode body);

    File getFile(String id);

    JsonNode addFile(JsonNode body, MultipartFile inputStreamSource);

    JsonNode duplicateFile(String id, String parentFolderId, String fileName);
}

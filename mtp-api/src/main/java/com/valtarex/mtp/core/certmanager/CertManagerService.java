/*
 * Declares certificate file operations: reading bytes by path or JSON metadata, adding a multipart
 * upload, deleting, and bulk upserting from a location.
 */
package com.valtarex.mtp.core.certmanager;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.web.multipart.MultipartFile;

public interface CertManagerService {
    byte[] getFile(String path);

    byte[] getFile(JsonNode metadata);

    JsonNode addFile(JsonNode metadata, MultipartFile file);

    void deleteFile(JsonNode metadata);

    void upsertCertificates(String fromLocation, boolean recursive);
}

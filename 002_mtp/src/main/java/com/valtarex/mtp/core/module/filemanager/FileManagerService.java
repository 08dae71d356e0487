package com.valtarex.mtp.core.module.filemanager;

import com.valtarex.mtp.core.filemanager.service.FileService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.web.multipart.MultipartFile;

/**
 * File service that adds replacing an existing file, bulk import from the filesystem, and removal
 * of files attached to documents.
 */
public interface FileManagerService extends FileService {

  /**
   * Update a file in the service
   *
   * @param id - id of the file to update
   * @param metadata - metadata for the file
   * @param file - the file
   * @return the metadata for retrieving the file
   */
  JsonNode updateFile(String id, JsonNode metadata, MultipartFile file);

  /**
   * Imports artifacts from the filesystem based on file type
   * @param filterProperty - Property to filter the file on
   * @param filterValue - Value to filter the file on
   * @param overwrite - Do we overwrite existing collections or not?
   */
  void upsertFiles(String filterProperty, String filterValue, boolean overwrite);

  /**
   * Deletes attached filebox file
   * @param document The current information
   */
  void deleteFile(JsonNode document);
}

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
   * @param fromLocation - File, or directory of files, to import
   * @param toPath - Directory path that the imported files are stored under
   * @param recursive - Do we also import the files of subdirectories or not?
   */
  void upsertFiles(String fromLocation, String toPath, boolean recursive);

  /**
   * Deletes attached filebox file
   * @param document The current information
   */
  void deleteFile(JsonNode document);
}

/*
 * Holds the string keys shared by the file manager code: message codes for add, update and delete
 * outcomes, the domain service path, and the field names of a file's metadata record.
 */
package com.valtarex.mtp.core.module.filemanager.model;

public class FileMetadataConstants {

  //Key codes
  public static final String FAILED_DELETE_FILE = "failedFileDelete";
  public static final String FAILED_ADD_FILE = "failedFileAdd";
  public static final String FAILED_UPDATE_FILE = "failedFileUpdate";
  public static final String ADD_FILE = "successfulFileAdd";
  public static final String UPDATE_FILE = "successfulFileUpdate";
  public static final String DELETE_FILE = "successfulFileDelete";

  //model properties
  public static final String PATH = "filemanager";
  public static final String DEFAULT_FILEPATH = "/uploaded";
  public static final String ID = "_id";
  public static final String LOCATION = "location";
  public static final String CONTENT_TYPE = "contentType";
  public static final String SIZE = "size";
  public static final String FULL_NAME = "fullName";
  public static final String FILE_TYPE = "fileType";
  public static final String FILE_PATH = "filePath";
  public static final String NAME = "name";

  //model nested properties
  public static final String LOC_ADDRESS = "address";
  public static final String LOC_TYPE = "type";

  /**
   * Private so the class serves only as a holder of static constants.
   */
  private FileMetadataConstants() {
    // no-op
  }

}

/*
 * Read-only view of a stored file's name, size, content type and record id.
 */
package com.valtarex.mtp.core.filemanager.model;

public interface FileMetadata {
    String getFullName();
    Long getSize();
    String getContentType();
    String getRecordId();
}

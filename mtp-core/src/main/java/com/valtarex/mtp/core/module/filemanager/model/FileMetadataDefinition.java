/*
 * Describes one file that is handled as a package. It serializes its name, path, content type,
 * size, type, storage location and details under FileMetadataProperties keys and leaves out null
 * fields. The package name, key identifier value and exploded directory all come from getFullName,
 * so changing filePath or name changes how the package is found. The JSON read at load time can be
 * kept in originalData, which is never serialized. The platform version and product are always
 * null.
 */
package com.valtarex.mtp.core.module.filemanager.model;

import com.valtarex.mtp.core.bundle.filesystem.FileUtils;
import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.filemanager.model.FileMetadata;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.model.FileMetadataProperties;

/**
 * Metadata record of a file kept by the file manager; the content itself is stored as a package
 * named by the full name of the file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FileMetadataDefinition extends PackageDefinition implements FileMetadata {

    /**
     * The record id uses a FileMetadataConstants key, not a FileMetadataProperties one. The getter
     * and setter repeat that key so Jackson binds a single property.
     */
    @JsonProperty(FileMetadataConstants.ID)
    private String recordId;
    @JsonProperty(FileMetadataProperties.NAME)
    private String name;
    /**
     * Keeps the default path when the JSON has no path key; an explicit null in the JSON replaces
     * it.
     */
    @JsonProperty(FileMetadataProperties.FILE_PATH)
    private String filePath = FileMetadataConstants.DEFAULT_FILEPATH;
    @JsonProperty(FileMetadataProperties.CONTENT_TYPE)
    private String contentType;
    @JsonProperty(FileMetadataProperties.SIZE)
    private Long size;
    @JsonProperty(FileMetadataProperties.FILE_TYPE)
    private FileType fileType;
    @JsonProperty(FileMetadataProperties.LOCATION)
    private Location location;
    @JsonProperty(FileMetadataProperties.DETAILS)
    private String details;
    @JsonIgnore
    private JsonNode originalData;

    @Override
    @JsonProperty(FileMetadataConstants.ID)
    public String getRecordId() {
        return recordId;
    }

    @JsonProperty(FileMetadataConstants.ID)
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The path and the name, e.g. "/uploaded" and "a.txt" give "/uploaded/a.txt". It is derived, so
     * a stored value is not read back.
     */
    @Override
    @JsonProperty(value = FileMetadataProperties.FULL_NAME, access = JsonProperty.Access.READ_ONLY)
    public String getFullName() {
        // FileUtils adjusts the front and then the back of filePath before name is appended, so
        // the result depends on both fields. If name is null, the string ends in the text "null".
        return FileUtils.adjustBackPath(FileUtils.adjustFrontPath(filePath)) + name;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    @Override
    @JsonIgnore
    public String getPackageName() {
        return getFullName();
    }

    /**
     * Returns the name of the property, not its value; lookups by key pair it with
     * getKeyIdentifierValue.
     */
    @Override
    @JsonIgnore
    public String getKeyIdentifier() {
        return FileMetadataProperties.FULL_NAME;
    }

    @Override
    @JsonIgnore
    public String getKeyIdentifierValue() {
        return getFullName();
    }

    @Override
    @JsonIgnore
    public String getExplodedDirectory(String mtpPath) {
        // Appends the full name straight to mtpPath with no separator added; for example, "/data"
        // and "/uploaded/a.txt" give "/data/uploaded/a.txt".
        return mtpPath + getFullName();
    }

    @Override
    @JsonIgnore
    public void setOriginalData(JsonNode originalData) {
        this.originalData = originalData;
    }

    @Override
    @JsonIgnore
    public JsonNode getOriginalData() {
        return originalData;
    }

    /**
     * Files do not target a platform.
     */
    @Override
    @JsonIgnore
    public String getPlatformVersion() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getPlatformProduct() {
        return null;
    }

    @Override
    public String toString() {
        return "FileMetadataDefinition [fullName=" + getFullName() + ", recordId=" + recordId + "]";
    }

    public static enum FileType {
        FILE
    }
}

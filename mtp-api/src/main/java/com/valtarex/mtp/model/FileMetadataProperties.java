package com.valtarex.mtp.model;

/**
 * Defines an entity that represents the file metadata object.
 */
public abstract class FileMetadataProperties
{
    /**
     * Model name
     */
    public static final String ENTITY_NAME = "FileMetadata";
    
    /**
     * Content type of the file
     */
    public static final String CONTENT_TYPE = "contentType";
    
    /**
     * A user consumable description of the file
     */
    public static final String DETAILS = "details";
    
    /**
     * The file system path to the file (not the filename)
     */
    public static final String FILE_PATH = "filePath";
    
    /**
     * The type of the file, as determined by the system (not provided by the user)
     */
    public static final String FILE_TYPE = "fileType";
    
    /**
     * The name of the file with the path
     */
    public static final String FULL_NAME = "fullName";
    
    /**
     * The location of the file on the filesystem
     */
    public static final String LOCATION = "location";
    
    /**
     * The name of the file without the path
     */
    public static final String NAME = "name";
    
    /**
     * The size of the file
     */
    public static final String SIZE = "size";
    
    /**
     * Invisible constructor to ensure no instance can be created.
     * This is because the class will always be subclasses.
     */
    protected FileMetadataProperties()
    {
    }
}

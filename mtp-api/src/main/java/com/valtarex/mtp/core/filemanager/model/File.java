package com.valtarex.mtp.core.filemanager.model;

import java.io.InputStream;

/**
 * File model that contains the file metadata and the input stream of the file
 */
public class File {

    private FileMetadata fileMetadata;
    /**
     * This class never closes the stream. Whoever takes it through getInputStream must close it.
     */
    private InputStream inputStream;

    /**
     * Constructor for File class.
     *
     * @param fileEntity                file entity
     * @param inputStreamSource input stream of file contents
     */
    public File(FileMetadata fileEntity, InputStream inputStreamSource) {
        this.fileMetadata = fileEntity;
        this.inputStream = inputStreamSource;
    }

    /**
     * File metadata
     *
     * @return file metadata
     */
    public FileMetadata getFileMetadata() {
        return fileMetadata;
    }

    /**
     * File input stream
     *
     * @return input stream
     */
    public InputStream getInputStream() {
        return inputStream;
    }

}

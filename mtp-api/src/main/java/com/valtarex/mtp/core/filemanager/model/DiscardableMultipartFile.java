package com.valtarex.mtp.core.filemanager.model;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.MimeType;
import org.springframework.web.multipart.MultipartFile;

/**
 * This class is responsible for representing a {@link MultipartFile}
 * that will be automatically removed from the file system after
 * the input stream is closed.
 *
 */
public class DiscardableMultipartFile implements MultipartFile {
    private Path filePath;

    @SuppressWarnings("squid:S1948")
    private String contentType; // String is being used to be serializable

    private static final Logger LOGGER = LoggerFactory.getLogger(DiscardableMultipartFile.class);

    /**
     * Constructor for DiscardableMultipartFile class.
     *
     * @param filePath path for the file. This must be a temp path.
     * @param mimeType Type of content provided for the {@link org.springframework.core.io.InputStreamSource}
     */
    public DiscardableMultipartFile(Path filePath, MimeType mimeType) {
        // The path text only has to contain the system temp directory path. A null path fails here
        // with NullPointerException before the mime type is checked.
        if (!filePath.toString().contains(FileUtils.getTempDirectoryPath())) {
            throw new IllegalArgumentException("Path provided points to a file NOT in system temp directory.  Not allowed.");
        } else if (mimeType == null) {
            throw new IllegalArgumentException("Mime Type cannot be null.  Please provide content type specification.");
        } else {
            this.contentType = mimeType.toString();
            this.filePath = filePath;
        }
    }

    /**
     * Get name of the File. Enclosed method to access the path of the file outside
     * this class.
     *
     * @return Name of the file represented by the path supplied in the constructor.
     */
    @Override
    public String getName() {
        return filePath.getFileName().toString();
    }

    /**
     * Get name on the original File. Enclosed method to access the path of the file outside
     * this class.
     *
     * @return Name of the file represented by the path supplied in the constructor.
     */
    @Override
    public String getOriginalFilename() {
        return this.getName();
    }

    /**
     * Provide the content type of the file represented by the path provided in the constructor.
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * Method to check if file is empty.
     *
     * @return true if size is zero, false otherwise.
     */
    @Override
    public boolean isEmpty() {
        // This is also true when the size cannot be read, for example once the file was deleted by
        // closing a stream.
        long size = this.getSize();
        return size == 0;
    }

    /**
     * Method to get file size.
     *
     * @return file size
     */
    @Override
    public long getSize() {
        // A missing or unreadable file is logged and reported as size 0 instead of throwing.
        try {
            return Files.size(this.filePath);
        } catch (IOException e) {
            LOGGER.error("Unable to get file size.  Root cause: ", e);
            return 0;
        }
    }

    /**
     * Method for getting an array of bytes with the contents of the file.
     *
     * @return byte array containing the content of the file.
     * @throws IOException If an input exception occurs opening the stream.
     */
    @Override
    public byte[] getBytes() throws IOException {
        byte[] content;

        // Closing this stream deletes the file, so the bytes can be read only once. Later reads,
        // transfers and sizes fail or give 0.
        try (InputStream in = getInputStream()) {
            content = IOUtils.toByteArray(in);
        }

        return content;
    }

    /**
     * Method to get an input stream of the file.
     *
     * @return InputStream of the contents of the file.
     * @throws IOException if an input exception occurs opening the stream.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        // DELETE_ON_CLOSE removes the file when this stream closes. Each call opens a new stream,
        // and once one has been closed, further calls fail because the file is gone.
        return Files.newInputStream(this.filePath, StandardOpenOption.DELETE_ON_CLOSE);
    }

    /**
     * Method to transfer the contents of the {@link DiscardableMultipartFile}
     * into a different file.
     *
     * @param dest Target {@link java.io.File} to write the content to.
     * @throws IOException If unable to read from source or write to destination.
     */
    @Override
    public void transferTo(java.io.File dest) throws IOException {
        // The source file is deleted when the copy finishes or fails, since the stream is closed
        // either way.
        try (InputStream in = getInputStream()) {
            copy(in, dest);
        }
    }

    /**
     * Private method to copy the content of {@link InputStream} into {@link java.io.File} specified as 'dest'.
     *
     * @param in   The {@link InputStream} to write into the destination.
     * @param dest Target {@link java.io.File} to write the content to.
     * @throws IOException If unable to read from source or write to destination.
     */
    private void copy(InputStream in, java.io.File dest) throws IOException {
        // FileOutputStream creates dest or truncates it if it already exists.
        try (OutputStream out = new FileOutputStream(dest)) {
            IOUtils.copy(in, out);
        }
    }
}

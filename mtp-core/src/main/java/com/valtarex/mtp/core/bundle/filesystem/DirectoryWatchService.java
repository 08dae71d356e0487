package com.valtarex.mtp.core.bundle.filesystem;

import java.io.IOException;

/**
 * Watches directories and tells the registered listeners about the files created in them.
 */
public interface DirectoryWatchService {

    /**
     * Registers a listener for the files created in a directory whose names match one of the glob
     * patterns, e.g. "*.zip". With no pattern, every file is reported.
     */
    void register(OnFileChangeListener listener, String dirPath, String... globPatterns) throws IOException;

    /**
     * Starts watching. Calling it again while it runs does nothing.
     */
    void start();

    interface OnFileChangeListener {

        /**
         * @param filePath the path of the created file, relative to the watched directory
         */
        void onFileCreate(String filePath);
    }
}

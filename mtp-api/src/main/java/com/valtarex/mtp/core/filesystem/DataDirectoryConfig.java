package com.valtarex.mtp.core.filesystem;

/**
 * Configuration interface for the data directory management.
 */
public interface DataDirectoryConfig {
    /**
     * Method responsible for providing the location of the system data directory.
     *
     * @return Location of the system data directory.
     */
    String getSystemDataDirectory();
}

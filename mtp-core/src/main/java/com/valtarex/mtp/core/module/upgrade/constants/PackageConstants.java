package com.valtarex.mtp.core.module.upgrade.constants;

/**
 * Constants used during upgrade package parsing.
 */
public class PackageConstants {
    // directory constants
    public static final String APPLICATION_FOLDER = "applications/";
    /**
     * Folder names end with "/" so they can be joined straight to a prefix or file name.
     */
    public static final String PLUGIN_FOLDER = "plugins/";
    public static final String LOG_FOLDER = "log/";
    // content descriptor names
    public static final String PACKAGE_DESCRIPTOR = "upgrade-package.json";
    // location constant
    public static final String ORIGIN_PACKAGE_FOLDER = "origin/";
    /**
     * Root under which upgrade files are placed, including the "origin/" copy.
     */
    public static final String UPGRADE_ROOT_FOLDER = "upgrade/";
}

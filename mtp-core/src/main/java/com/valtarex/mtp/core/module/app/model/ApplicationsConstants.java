/*
 * Gathers the string keys for applications: status names for add, update and delete outcomes,
 * descriptor file names and path segments, JSON keys of the application descriptor and of
 * capabilities, and licensing states.
 */
package com.valtarex.mtp.core.module.app.model;

public class ApplicationsConstants {

    // Add app constants
    public static final String FAILED_DELETE_APP = "failedAppDelete";
    public static final String FAILED_ADD_APP = "failedAppAdd";
    public static final String FAILED_UPDATE_APP = "failedAppUpdate";
    public static final String ADD_APP = "successfulAppAdd";
    public static final String UPDATE_APP = "successfulAppUpdate";
    public static final String DELETE_APP = "successfulAppDelete";

    // Application UI Json Definition
    public static final String UI_PACKAGES = "uiPackages";

    /**
     * APP_IDENTIFIER and PLATFORM_VERSION are the JSON keys that ApplicationDefinition binds, and
     * PATH is the prefix of its package name.
     */
    public static final String APP_IDENTIFIER = "appIdentifier";
    public static final String PLATFORM_VERSION = "platformVersion";
    public static final String NAME = "name";
    /**
     * Matches the "_id" key that ApplicationDefinition maps to appDbId.
     */
    public static final String APP_ID_FIELD = "_id";
    public static final String PATH = "applications";
    public static final String APP_DESCRIPTOR = "application.json";
    public static final String VERSION = "version";
    public static final String APP_UI_DESCRIPTOR = "application-ui.json";
    public static final String APP_UI_DIR = "ui";
    /**
     * Same value as UI_PACKAGES, so either constant refers to the same key.
     */
    public static final String APP_UI_NODE = "uiPackages";
    public static final String APP_PLUGIN_DIR = "plugins";
    public static final String APP_CGA_CONFIG = "cgaConfiguration";
    public static final String APP_CAPABILITY = "capabilities";
    public static final String APP_DEPENDENCIES = "dependencies";

    public static final String CAPABILITY_PROG_NAME = "programmaticName";
    public static final String CAPABILITY_ENABLED = "enabled";
    public static final String CAPABILITY_AVAILABLE = "available";
    public static final String CAPABILITY_CONFIGS = "configurations";
    public static final String CAPABILITY_CONFIGS_OWNER = "owner";
    /**
     * Same value as CAPABILITY_ENABLED.
     */
    public static final String CAPABILITY_CONFIGS_ENABLED = "enabled";
    public static final String CAPABILITY_LICENSING = "licensing";

    public static final String CAPABILITY_NOT_LICENSED = "NOT_LICENSED";
    public static final String CAPABILITY_LICENSE_SUCCESS = "LICENSE_SUCCESS";
    public static final String CAPABILITY_LICENSE_EXCEEDED = "LICENSE_EXCEEDED";

    /**
     * Private, so the class cannot be instantiated from outside and serves only as a holder of
     * constants.
     */
    private ApplicationsConstants() {}
}

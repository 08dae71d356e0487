/*
 * Holds string constants shared across the core: the REST base and path segments, Spring profile
 * names, the system account name and the clustered session map name. The class is final with a
 * private constructor, so it is never instantiated.
 */
package com.valtarex.mtp.core.config;

/**
 * Application constants.
 */
public final class Constants {

    /**
     * REST api
     */
    public static final String BASE_URI = "/api/rest/v1";
    /**
     * These URI constants start with a slash, while the *_PATH segments below do not; SEPARATOR
     * supplies the slash when joining them.
     */
    public static final String MANAGE_URI = "/manage";
    public static final String FEATURES_URI = "/features";
    public static final String ERROR_URI = "/error";

    // Spring profiles for development and production
    public static final String SPRING_PROFILE_DEVELOPMENT = "dev";
    public static final String SPRING_PROFILE_PRODUCTION = "prod";

    //Spring security user account
    public static final String SYSTEM_ACCOUNT = "system";

    //Hazelcast
    public static final String SESSION_MAP_NAME = "clustered-http-sessions";

    //URIS
    public static final String SESSIONS_PATH = "sessions";
    public static final String IMPORT_PATH = "import";
    public static final String REGISTRY_PATH = "registry";
    public static final String MANAGE_PATH = "manage";
    public static final String PLUGINS_PATH = "plugins";
    public static final String APPLICATIONS_PATH = "applications";
    public static final String SEPARATOR = "/";
    public static final String EXPORT_DATA_MAPPINGS_PATH = "exportdatamappings";

    public static final String KEY_VALUE_PAIRS_ARR_KEY = "key";
    public static final String KEY_VALUE_PAIRS_ARR_VALUE = "value";
    public static final String PATCH = "PATCH";
    public static final String JSON_EXT = ".json";

    public static final String IE_DATAPOINTS_PATH = "iedatapoints";
    public static final String IE_EVENTS_PATH = "ieevents";
    public static final String IE_PATH = "ie";
    public static final String BULK = "bulk";

    /**
     * Composed from BASE_URI when the class loads, giving '/api/rest/v1/passwords'.
     */
    public static final String PASSWORD_RECOVERY_PATH = BASE_URI + "/passwords";

    public static final String PORTAL_SERVICE="portal";


    private Constants() {
    }
}

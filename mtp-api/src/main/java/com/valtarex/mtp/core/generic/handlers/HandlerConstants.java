/*
 * Holds JSON field names as static string constants; the custom-action and collection-action
 * parameter keys share one value, "parameter".
 */
package com.valtarex.mtp.core.generic.handlers;

public class HandlerConstants {

    private HandlerConstants() {
        /*
         * Only static constants in this class, Utility class
         */
    }

    public static final String ON_EXECUTE_CUSTOM_ACTION_ID = "id";
    public static final String ON_EXECUTE_CUSTOM_ACTION_PARAMETER ="parameter";
    public static final String ON_EXECUTE_COLLECTION_ACTION_PARAMETER = "parameter";
    public static final String ON_ENTRY_MAP_FILTER_ATTRIBUTE = "filter";
}

/*
 * Holds string constants used as flag keys; the private constructor leaves only static access.
 */
package com.valtarex.mtp.core.util;

public class RequestContextFlags {

    // Custom flags
    public static final String REQ_PARAM_IGNORE_CLASSIFICATION_RULES = "ignoreClassificationRules";
    public static final String FORCE_DELETE_INSTANCES = "forceDeleteInstances";

    public static final String EFFECTIVE_SETTINGS = "effectiveSettings";


    private RequestContextFlags() {
        // To prevent instantiation
    }

}

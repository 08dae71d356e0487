/*
 * Holds tokens for model, application, capability and plugin structures and for counted or toggle
 * features, plus the dot separator.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public class LicensedStructureStringPatternConstants {

    public static final String PATTERN_MODEL = "MODEL";
    public static final String PATTERN_APPLICATION = "APPLICATION";
    public static final String PATTERN_CAPABILITY = "CAPABILITY";
    public static final String PATTERN_PLUGIN = "PLUGIN";
    public static final String PATTERN_COUNTED_FEATURE = "COUNTED";
    public static final String PATTERN_TOGGLE_FEATURE = "TOGGLE";

    /**
     * A literal dot, which must be escaped when used inside a regular expression.
     */
    public static final String PATTERN_SEPARATOR = ".";

    protected LicensedStructureStringPatternConstants() {
        // constants class do not initialize
    }
    
}

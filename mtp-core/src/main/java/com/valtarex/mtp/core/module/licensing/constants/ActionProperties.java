/*
 * Holds the key names for an action's input parameter and its result.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public class ActionProperties {

    public static final String ACTION_PARAMETER = "parameter";

    public static final String ACTION_RESULT = "result";

    protected ActionProperties() {
        // constants class do not initialize
    }

}

package com.valtarex.taf.plugin.rdum.commons.enums;

/**
 * Enumeration of possible action result types
 */
public enum ActionResultType {
    /**
     * Names are written as-is into the ActionResponse JSON, so renaming a constant changes the
     * output.
     */
    Success,
    Unauthorized,
    Failed
}

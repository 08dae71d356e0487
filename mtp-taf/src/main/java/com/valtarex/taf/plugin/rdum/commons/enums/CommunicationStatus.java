package com.valtarex.taf.plugin.rdum.commons.enums;

/**
 * Enumeration of possible communication status types
 */
public enum CommunicationStatus {
    //available ones
    Normal,
    /**
     * Matched by exact name through valueOf on communicationStatusActual text; any other text
     * throws.
     */
    NotCommunicating,

    //defaults when not set explicitly
    Undefined,
}

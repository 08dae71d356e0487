/*
 * Shared field names and fixed identifiers; the private constructor keeps this holder class from
 * being instantiated.
 */
package com.valtarex.taf.commons.insight.constants;

public class BasicConstants {

    private BasicConstants() {}

    public static final String NAME = "name";
    public static final String PROGRAMMATIC_NAME = "programmaticName";
    public static final String COMPONENT_IDENTIFIER = "componentIdentifier";

    public static final String TIMESTAMP = "timestamp";
    /**
     * Programmatic names of the device communication-lost event type and the Base component's
     * remote communication status; the second carries its component as a prefix before two colons.
     */
    public static final String T_EVT_APP_DEVICE_COMM_LOST = "t_evt_app_deviceCommLost";
    public static final String BASE_COMMUNICATION_STATUS = "Base::st_ext_remCommStatus";
}

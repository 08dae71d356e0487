/*
 * Field names on engine records and the action names that register or unregister an engine.
 */
package com.valtarex.taf.commons.insight.constants;

public class EngineConstants {
    public final static String ENGINE_ID = "engineId";
    public final static String IDENTIFICATION = "identification";
    public final static String ADDRESS = "address";

    /**
     * Action names, in lower case, for adding an engine to or removing it from registration.
     */
    public final static String REGISTER_ACTION = "register";
    public final static String UNREGISTER_ACTION = "unregister";
    public final static String OPERATIONAL_STATE = "operationalState";

    public final static String ENGINE_TYPE_PROGRAMMATIC_NAME = "engineTypeProgrammaticName";
}

package com.valtarex.mtp.core.module.actions.util;

/**
 * The constants used for the ActionSet management
 *
 */
public class ActionSetProperties extends ActionProperties {

    /**
     * Entity name
     */
    public static final String ENTITY_NAME = "ActionSet";

    public static final String ATTR_EXECUTE_SEQUENTIALLY = "executeSequentially";

    public static final String ATTR_CONTINUE_AFTER_FAILURE = "continueAfterFailure";

    /**
     * Holds action ids; removal compares each entry by its text.
     */
    public static final String ATTR_ACTIONS = "actions";

    /**
     * Service path
     */
    public static final String SERVICE_PATH = "actionsets";

    public static final String ATTR_COMMAND_PROG_NAMES = "commandProgrammaticNames";

    /**
     * Hidden constructor
     */
    protected ActionSetProperties() {
        // nothing to do
    }
}

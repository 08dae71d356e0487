/*
 * Names the attributes of an Action; ActionSetProperties extends it and redeclares ENTITY_NAME and
 * SERVICE_PATH, hiding these values.
 */
package com.valtarex.mtp.core.module.actions.util;

/**
 * The constants used for the Action information
 */
public abstract class ActionProperties {

    /**
     * Entity name
     */
    public static final String ENTITY_NAME = "Action";

    public static final String ATTR_NAME = "name";

    public static final String ATTR_DESCRIPTION = "description";

    public static final String ATTR_CLASSIFICATION = "classification";

    public static final String ATTR_DISPLAY_CLASSIFICATION = "displayClassification";

    /**
     * On restore a repeating action gets repeatInterval minus the seconds since its last run,
     * clamped to 0..repeatInterval; interval 60 with 25 s elapsed gives 35.
     */
    public static final String ATTR_DELAY = "delay";

    /**
     * On restore, once the repeated count reaches this value it is set to -1 and the entry is
     * patched as canceled.
     */
    public static final String ATTR_REPEAT = "repeat";

    public static final String HAS_CANCEL_HOOK = "hasCancelHook";

    public static final String ATTR_REPEAT_INTERVAL = "repeatInterval";

    public static final String ATTR_TEMPLATE = "template";

    public static final String ATTR_CONTACTS = "contacts";

    public static final String ATTR_SUPERIOR_CONTACTS = "superiorContacts";

    public static final String ATTR_TIMEOUT = "timeout";

    /**
     * Service path
     */
    public static final String SERVICE_PATH = "actions";

    /**
     * Hidden constructor
     */
    protected ActionProperties() {
        // Nothing to do here
    }

}

/*
 * Adds the action-name attribute key for action licensed operations; its ENTITY_NAME hides the
 * inherited ones.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class ActionLicensedOperationProperties extends LicensedOperationProperties {

    public static final String ENTITY_NAME = "ActionLicensedOperation";

    public static final String ATTR_ACTION_NAME = "actionName";
    
    protected ActionLicensedOperationProperties() {
        // constants class do not initialize
    }

}

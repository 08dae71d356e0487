/*
 * Adds the model key for licensed operations; the action and domain-service operation classes
 * extend it and hide its entity name.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class LicensedOperationProperties extends BasicLicensedStructureProperties {

    public static final String ENTITY_NAME = "LicensedOperation";

    public static final String ATTR_MODEL = "model";
    
    protected LicensedOperationProperties() {
        // constants class do not initialize
    }

}

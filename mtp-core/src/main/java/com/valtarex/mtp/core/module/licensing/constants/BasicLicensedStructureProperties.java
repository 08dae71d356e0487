/*
 * Holds the base entity name plus the feature-type and name keys inherited by the application,
 * capability, plugin and operation property classes.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class BasicLicensedStructureProperties {

    public static final String ENTITY_NAME = "BasicLicensedStructure";

    public static final String ATTR_FEATURE_TYPE = "featureType";
    public static final String ATTR_NAME = "name";

    protected BasicLicensedStructureProperties() {
        // constants class do not initialize
    }

}

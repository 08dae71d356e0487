/*
 * Names the licensed application entity and its application-identifier key; the feature-type and
 * name keys come from the basic structure class.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class LicensedApplicationProperties extends BasicLicensedStructureProperties {

    public static final String ENTITY_NAME = "LicensedApplication";

    public static final String ATTR_APPLICATION_IDENTIFIER = "applicationIdentifier";

    protected LicensedApplicationProperties() {
        // constants class do not initialize
    }

}

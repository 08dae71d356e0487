/*
 * Holds the licensing configuration entity name and its attribute keys: acquire execution timeout,
 * grace period, grace quantity percentage and operational state, each written in camelCase while
 * the entity name is PascalCase.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class LicensingConfigurationProperties {

    public static final String ENTITY_NAME = "LicensingConfiguration";

    public static final String ATTR_ACQUIRE_EXECUTION_TIME_OUT = "acquireExecutionTimeOut";
    public static final String ATTR_GRACE_PERIOD = "gracePeriod";
    public static final String ATTR_GRACE_QUANTITY_PERCENTAGE = "graceQuantityPercentage";
    public static final String ATTR_OPERATIONAL_STATE = "operationalState";

    protected LicensingConfigurationProperties() {
        // constants class do not initialize
    }

}

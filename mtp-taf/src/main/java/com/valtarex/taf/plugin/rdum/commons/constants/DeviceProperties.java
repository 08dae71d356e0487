/*
 * Device field names, the values of the monitoring state, the dot paths into nested device fields
 * and the actions that switch monitoring on or off.
 */
package com.valtarex.taf.plugin.rdum.commons.constants;

public abstract class DeviceProperties {
    /**
     * These three tags nest in that order inside a device: monitoringConfiguration holds
     * engineCriteria, which holds engineId.
     */
    public static final String MONITORING_CONFIGURATION_TAG = "monitoringConfiguration";
    public static final String ENGINE_CRITERIA_TAG = "engineCriteria";
    public static final String ENGINE_ID_TAG = "engineId";
    public static final String MONITORED_SPECIFICATIONS_TAG = "monitoredSpecifications";
    public static final String MONITORING_SPECIFICATION_PROGRAMMATIC_NAME_TAG = "monitoringSpecificationProgrammaticName";
    public static final String PRIMARY_CATEGORY_PROGRAMMATIC_NAME_TAG = "primaryCategoryProgrammaticName";
    public static final String CORRELATIONS_TAG = "correlations";
    public static final String SYSTEM_ID_TAG = "systemId";
    public static final String RESOURCE_ID_TAG = "resourceId";
    public static final String DATA_TAG = "data";
    public static final String CATEGORY_TAG = "category";
    public static final String DOOR_NO_TAG = "doorNo";
    /**
     * Enabled and Disabled are the values stored under monitoringState.
     */
    public static final String MONITORING_STATE_TAG = "monitoringState";
    public static final String ENABLED_ENUM = "Enabled";
    public static final String DISABLED_ENUM = "Disabled";

    public static final String MONITORABLE_TAG = "monitorable";

    /**
     * Dot path built from the three tags above; JsonNodeHelper.concatDotField on them gives the
     * same string, and pathJsonNodeByKey walks it one step per segment.
     */
    public static final String MONITORING_CONFIGURATION_ENGINEID_TAG = "monitoringConfiguration.engineCriteria.engineId";

    /**
     * If correlations is an array, pathJsonNodeByKey reads systemId from its first element only.
     */
    public static final String CORRELATION_SYSTEMID_TAG = "correlations.systemId";

    /**
     * Reads resourceId the same way, from the first element when correlations is an array.
     */
    public static final String CORRELATION_RESOURCEID_TAG = "correlations.resourceId";

    //The three attributes is for building  the device cache data
    public static final String OBJECT_ID_TAG = "objectId";
    public static final String OBJECT_NAME_TAG = "objectName";
    public static final String OBJECT_CORRELATIONS_TAG = "objectCorrelations";

    /**
     * Action names that switch a device's monitoring on or off.
     */
    public static final String ENABLE_MONITORING_ACTION = "enablemonitoring";
    public static final String DISABLE_MONITORING_ACTION = "disablemonitoring";
}

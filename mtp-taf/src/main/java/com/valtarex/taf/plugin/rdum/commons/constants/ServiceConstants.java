/*
 * Deprecated service names whose strings, apart from monitoredobjects, also appear in the insight
 * ServiceConstants; it also holds three identifiers found in BasicConstants and
 * MonitoringConstants.
 */
package com.valtarex.taf.plugin.rdum.commons.constants;

@Deprecated
public abstract class ServiceConstants {
    public static final String ENGINES_SERVICE = "engines";
    public static final String RDU_ENGINES_SERVICE = "rduaengines";
    public static final String DEVICES_SERVICE = "devices";
    public static final String ASSETS_SERVICE = "assets";
    /**
     * Unlike the other service names here, monitoredobjects has no counterpart in the insight
     * ServiceConstants.
     */
    public static final String MONITOREDOBJECTS_SERVICE = "monitoredobjects";
    public static final String DATAPOINTS_SERVICE = "datapoints";
    public static final String TSD_DATAPOINTS_SERVICE = "tsddatapoints";
    public static final String EVENTEXTENSIONS_SERVICE = "eventextensions";
    public static final String ALARMS_SERVICE = "alarms";
    public static final String CONFIGURATION_INSTANCES_SERVICE = "configurationinstances";
    public static final String EVENTTYPES_SERVICE = "eventtypes";
    public static final String ALARMTYPES_SERVICE = "alarmtypes";

    public static final String SCHEDULED_JOBS_SERVICE = "scheduledjobs";
    public static final String REGISTRY_SERVICE = "registry";

    /**
     * Same value as MonitoringConstants.COMPONENT_IDENTIFIER_BASE.
     */
    public static final String COMPONENT_IDENTIFIER_BASE = "Base";
    /**
     * Same strings as BasicConstants.T_EVT_APP_DEVICE_COMM_LOST and
     * BasicConstants.BASE_COMMUNICATION_STATUS.
     */
    public static final String EVT_APP_DEVICECOMMLOST_PROGRAMMATIC_NAME = "t_evt_app_deviceCommLost";
    public static final String COMMMUNICATION_STATUS_PROGRAMMATIC_NAME = "Base::st_ext_remCommStatus";
}

/*
 * Names of the domain services that lookups address, such as datapoints, alarms and devices; the
 * class is abstract and serves only to hold these strings.
 */
package com.valtarex.taf.commons.insight.constants;

public abstract class ServiceConstants {
    public static final String DATA_POINTS = "datapoints";
    public static final String ENGINES = "engines";
    public static final String RDU_A_ENGINES = "rduaengines";
    public static final String ALARMS = "alarms";

    public static final String DEVICES = "devices";
    public static final String ASSETS = "assets";

    /**
     * Service names for tsd data points and reports, event extensions, configuration instances and
     * the event and alarm type dictionaries.
     */
    public static final String TSD_DATA_POINTS = "tsddatapoints";
    public static final String TSD_REPORTS = "tsdreports";
    public static final String EVENT_EXTENSIONS = "eventextensions";
    public static final String CONFIGURATION_INSTANCES = "configurationinstances";
    public static final String EVENT_TYPES = "eventtypes";
    public static final String ALARM_TYPES = "alarmtypes";

    public static final String SCHEDULED_JOBS = "scheduledjobs";
    public static final String REGISTRY = "registry";
}

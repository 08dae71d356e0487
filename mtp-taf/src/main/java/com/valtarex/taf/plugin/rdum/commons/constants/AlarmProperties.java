/*
 * Alarm field names and values for the plugin, the same strings as in the insight AlarmConstants.
 */
package com.valtarex.taf.plugin.rdum.commons.constants;

public abstract class AlarmProperties {
    public static final String ALARM_STATE_TAG = "alarmState";
    public static final String TYPE_TAG = "type";
    public static final String TIMESTAMP_TAG = "timestamp";
    public static final String RESOURCE_NAME_TAG = "resourceName";
    public static final String ACTIVE = "Active";
    public static final String CLEAR_ACTION = "clear";
}

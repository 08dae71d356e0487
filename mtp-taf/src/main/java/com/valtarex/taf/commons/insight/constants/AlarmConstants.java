/*
 * String keys and values used with alarm records: field names such as alarmState and resourceName,
 * the state value Active, the clear action and the three severity labels.
 */
package com.valtarex.taf.commons.insight.constants;

public class AlarmConstants {
    // The attribute name in the alarms service
    public static final String ALARMS = "alarms";
    public static final String ALARM_STATE = "alarmState";
    public static final String TYPE = "type";
    public static final String TIMESTAMP = "timestamp";
    public static final String RESOURCE_NAME = "resourceName";
    /**
     * Active is compared against the alarmState field, and clear is the action name for clearing
     * an alarm.
     */
    public static final String ACTIVE = "Active";
    public static final String CLEAR_ACTION = "clear";
    public static final String ALARM_TYPE_PROGRAMMATIC_NAME = "alarmTypeProgrammaticName";

    public static final String CRITICAL = "Critical";
    public static final String WARNING = "Warning";
    public static final String INFORMATION = "Information";

}

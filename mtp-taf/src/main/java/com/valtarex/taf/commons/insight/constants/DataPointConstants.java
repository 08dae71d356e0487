/*
 * Field names and trigger-type values for data point records.
 */
package com.valtarex.taf.commons.insight.constants;

public class DataPointConstants {

    private DataPointConstants() {}

    /**
     * Same strings as DT and VAL below, which take their place.
     */
    @Deprecated
    public static final String DATAPOINT_VAL = "val";
    @Deprecated
    public static final String DATAPOINT_DT = "dt";

    public static final String DT = "dt";
    public static final String VAL = "val";
    public static final String TRIGGER_TYPE = "triggerType";

    /**
     * Values held in the triggerType field.
     */
    public static final String TRIGGER_TYPE_HOUR = "HOUR";
    public static final String TRIGGER_TYPE_THRESHOLD = "THRESHOLD";
}

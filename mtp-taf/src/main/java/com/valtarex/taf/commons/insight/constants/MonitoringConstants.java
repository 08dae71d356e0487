/*
 * Field names for monitoring values and the repository key under which data points are kept.
 */
package com.valtarex.taf.commons.insight.constants;

public class MonitoringConstants {
    private MonitoringConstants(){}

    public final static String VALUE = "value";
    public final static String RESOURCE = "resource";
    public final static String TIMESTAMP = "timestamp";
    /**
     * Same value as ConfigInstanceConstants.COMPONENT_IDENTIFIER_BASE.
     */
    public final static String COMPONENT_IDENTIFIER_BASE = "Base";
    public final static String HAZEL_CAST_DATAPOINTS = "mtp.repository.datapoints";
}

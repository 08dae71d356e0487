/*
 * Device category codes, kept as upper-case strings, that tell racks, cooling units, sensors, rack
 * PDUs, power meters and environment sensors apart.
 */
package com.valtarex.taf.commons.insight.constants;

public class DeviceCategoryConstants {

    private DeviceCategoryConstants() {
    }

    // Rack
    public static final String DEVICE_CATEGORY_RACK = "RACK";

    // Cooling Device
    public static final String DEVICE_CATEGORY_CRAC = "CRAC";

    // Sensor
    public static final String DEVICE_CATEGORY_SENSOR = "SENSOR";
    public static final String DEVICE_CATEGORY_RACK_PDU = "RACK_PDU";
    public static final String DEVICE_CATEGORY_POWER_METER = "POWER_METER";
    public static final String DEVICE_CATEGORY_SENSOR_ENVIRONMENT = "SENSOR_ENVIRONMENT";

    /**
     * Lacks the DEVICE_CATEGORY_ prefix but has the same upper-case form as the other codes.
     */
    public static final String POD = "POD";
}

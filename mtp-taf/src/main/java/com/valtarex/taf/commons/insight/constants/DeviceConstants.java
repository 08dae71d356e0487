/*
 * Key names read inside a device's specificProperties object, plus the key of that object itself
 * and of its rackPDU entry.
 */
package com.valtarex.taf.commons.insight.constants;

public class DeviceConstants {
    private DeviceConstants(){}

    // For  specificProperties
    public static final String RACK_ID = "rackId";
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_NAME = "deviceName";
    public static final String SPECIFIC_RACK_PDU = "rackPDU";
    public static final String SPECIFIC_PROPERTIES = "specificProperties";
}

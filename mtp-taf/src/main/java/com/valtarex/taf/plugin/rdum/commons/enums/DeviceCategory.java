/*
 * Maps RDU driver names to device categories; each category holds the template type identifier it
 * was created with, which is null for four of them. getDeviceCategory is the entry point. It sends
 * pod driver names to getRealPodDeviceCategory and handles two exact driver names. Any other name
 * goes through getRealDeviceCategory and falls back to DEVICE for non-sensor drivers below the
 * compatible version. All three parsers split the name on underscores and read tokens by position.
 */
package com.valtarex.taf.plugin.rdum.commons.enums;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Enumeration of device categories and their template type identifiers
 */
public enum DeviceCategory {
    SENSOR("VERTIV-COMMON-SENSOR"),
    SENSOR_THD("VERTIV-COMMON-SENSOR_THD"),
    SENSOR_ENVIRONMENT("GENERIC_SENSOR_TEMP_HUMD"),
    UPS("VERTIV-COMMON-UPS"),
    FLOOR_UPS("VERTIV-COMMON-FLOOR_UPS"),
    RACK_UPS("VERTIV-COMMON-RACK_UPS"),
    POWER_METER("VERTIV-SMARTAISLE-POWER_METER-W96"),
    CRAC("VERTIV-COMMON-CRAC"),
    RACK_PDU("VERTIV-COMMON-RACK_PDU"),
    FLOOR_PDU("VERTIV-COMMON-FLOOR_PDU"),
    DOOR("VERTIV-COMMON-DOOR"),
    ACCESS_CONTROL_SYSTEM("VERTIV-COMMON-ACCESS_CONTROL_SYSTEM"),
    AGGREGATOR("AGGREGATOR"),

    DEVICE(null),
    SENSORS_TEMPERATURE("VERTIV-COMMON-SENSOR"),
    SENSOR_MOTION(null),
    POWER_RAIL(null),
    POWER_DISTRIBUTOR(null),
    POD_AC_CRV035("LIEBERT-CR035-W600"),
    POD_UPS_APM160("LIEBERT-APM-W600");

    private String templateTypeIdentifier;
    /**
     * getDeviceCategory compares against this with >=, so version 3.0 keeps its parsed category
     * while 2.9 drops to DEVICE unless the category is a sensor.
     */
    public static double TAF_COMPATIBLE_DRIVER_VERSION = 3.0;

    DeviceCategory(String templateTypeIdentifier) {
        this.templateTypeIdentifier = templateTypeIdentifier;
    }

    //device type tokens found in RDU driver names
    enum RduDeviceType {
        AC,
        UPS,
        AMM,
        MPDU,
        PDU,
        ACC,
        ENV,
        DIDO,
        BUST,
        THD,
        POWER,
        APM160;
    }

    @Deprecated
    public boolean hasBuiltinSpecification() {
        return this.equals(RACK_PDU) || this.equals(ACCESS_CONTROL_SYSTEM) || this.equals(DOOR) ||
                this.equals(SENSOR_ENVIRONMENT);
    }

    public String getTemplateTypeIdentifier() {
        return templateTypeIdentifier;
    }

    public static DeviceCategory getDeviceCategory(String driverName, double driverVersion) {
        if (StringUtils.isNotBlank(driverName)) {
            // The pod test runs first. "ENP_AC_GENERAL_OWN[COM]" has GENERAL as its third token,
            // so it is not a pod and falls through to the equality check.
            if (isPodDevice(driverName)) {
                return getRealPodDeviceCategory(driverName);
            } else if (driverName.equals("ENP_AC_GENERAL_OWN[COM]")) {
                return POD_AC_CRV035;
            } else if (driverName.equals("ENP_UPS_APM160[COM]")) {
                return POD_UPS_APM160;
            }
            DeviceCategory deviceCategory = getRealDeviceCategory(driverName);
            // For "X_UPS_GXT5" at version 2.0, the parsed RACK_UPS becomes DEVICE, while
            // "X_ENV_THD1" at 2.0 stays SENSOR_THD.
            return deviceCategory == SENSOR ||
                    deviceCategory == SENSOR_ENVIRONMENT ||
                    deviceCategory == SENSOR_THD ||
                    driverVersion >= TAF_COMPATIBLE_DRIVER_VERSION ?
                    deviceCategory : DeviceCategory.DEVICE;
        }
        return DeviceCategory.DEVICE;
    }

    private static DeviceCategory getRealPodDeviceCategory(String driverName) {
        String[] categorySplits = driverName.split("_");

        // Prefix matching means a fourth token such as THD01 gives SENSORS_TEMPERATURE, and an
        // unmatched token gives DEVICE.
        if (categorySplits.length >= 4) {
            String type = categorySplits[3];
            if (type.startsWith(RduDeviceType.DIDO.name())) {
                return SENSOR_MOTION;
            } else if (type.startsWith(RduDeviceType.BUST.name())) {
                return POWER_RAIL;
            } else if (type.startsWith(RduDeviceType.THD.name())) {
                return SENSORS_TEMPERATURE;
            } else if (type.startsWith(RduDeviceType.POWER.name())) {
                return POWER_DISTRIBUTOR;
            }
        }

        return DeviceCategory.DEVICE;
    }

    public static DeviceCategory getRealDeviceCategory(String driverName) {
        String[] categorySplits = driverName.split("_");
        // A name with fewer than three tokens, such as "ENV_TH", gives DEVICE, and any tokens
        // after the third are ignored.
        if (categorySplits.length >= 3) {
            String rduDeviceType = categorySplits[1];
            String actualModel = categorySplits[2];

            // The lookup is case-sensitive, and a second token that is not an RduDeviceType name
            // gives DEVICE. DIDO, BUST, THD, POWER and APM160 reach default.
            RduDeviceType deviceType = EnumUtils.getEnum(RduDeviceType.class, rduDeviceType);
            if (deviceType == null) {
                return DEVICE;
            }
            switch (deviceType) {
                case    AC:      return CRAC;
                // A model with one of these five prefixes is a rack unit; any other model, such as
                // "NXL", is a floor unit.
                case    UPS:     return actualModel.startsWith("GXT") ||
                                        actualModel.startsWith("GXE") ||
                                        actualModel.startsWith("ITA") ||
                                        actualModel.startsWith("PSI") ||
                                        actualModel.startsWith("PSA") ?
                                        RACK_UPS :
                                        FLOOR_UPS;
                case    AMM:     return POWER_METER;
                case    MPDU:    return RACK_PDU;
                case    PDU:     return FLOOR_PDU;
                case    ACC:     return DOOR;
                // "THD1" gives SENSOR_THD, "TH2" gives SENSOR_ENVIRONMENT and "IS" gives SENSOR.
                case    ENV:     return actualModel.startsWith("TH") ?
                                        actualModel.startsWith("THD") ?
                                            SENSOR_THD :
                                            SENSOR_ENVIRONMENT :
                                        SENSOR;
                default:        return DEVICE;
            }
        }
        return DEVICE;
    }

    private static boolean isPodDevice(String driverName) {
        String[] strings = driverName.split("_");
        // This needs at least four tokens, with exactly "POD" as the third, as in
        // "ENP_X_POD_THD01".
        return strings.length >= 4 && "POD".equals(strings[2]);
    }
}

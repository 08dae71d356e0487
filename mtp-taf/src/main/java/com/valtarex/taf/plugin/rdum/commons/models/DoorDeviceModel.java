/*
 * Door device whose IP address is stored as the correlation's systemId and whose port is stored as
 * its resourceId. The door number travels in the correlation data when the device is parsed and
 * when it is written.
 */
package com.valtarex.taf.plugin.rdum.commons.models;

import com.valtarex.taf.plugin.rdum.commons.enums.DeviceCategory;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Class representing door resource in the RDUM software
 */
public final class DoorDeviceModel extends DeviceModel {

    private String ipString;
    private int doorNo;

    public String getIpString() {
        return ipString;
    }

    public int getDoorNo() {
        return doorNo;
    }

    public DoorDeviceModel() {
    }

    public DoorDeviceModel(String name, String engineId, String specificationProgrammaticName, DeviceCategory deviceCategory,
                           String ipString, int port, int doorNo) {
        // The port becomes the resource id as text, so port 502 gives resourceId "502"; no field
        // of its own keeps it.
        super(name, engineId, specificationProgrammaticName, deviceCategory, ipString, port + "");
        this.ipString = ipString;
        this.doorNo = doorNo;
    }

    public static DoorDeviceModel fromBaseObjectNode(JsonNode dataIn) {
        DoorDeviceModel result = new DoorDeviceModel();
        result.deserializeBaseObject(dataIn);
        return result;
    }

    @Override
    protected void deserializeBaseObject(JsonNode dataIn) {
        super.deserializeBaseObject(dataIn);
        ipString = systemId;
        // A data object without doorNo makes get return null, which throws NullPointerException.
        doorNo = data.get("doorNo").asInt();
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode result = super.toJsonNode();
        // This must follow super.toJsonNode, which replaces data with the node inside the new
        // payload.
        data.put("doorNo", doorNo);
        return result;
    }
}

/*
 * Holds the id, name and communication status shared by device and engine models, which subclasses
 * fill while parsing JSON. toString renders any model as JSON.
 */
package com.valtarex.taf.plugin.rdum.commons.models;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.taf.plugin.rdum.commons.enums.CommunicationStatus;

import java.io.IOException;

/**
 * Abstract class representing an object managed in the RDUM software
 */
public abstract class BaseModel {

    protected String id;
    protected String name;
    /**
     * Stays Undefined when the parsed JSON has no communicationStatusActual.
     */
    protected CommunicationStatus communicationStatus = CommunicationStatus.Undefined;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CommunicationStatus getCommunicationStatus() {
        return communicationStatus;
    }

    @Override
    public String toString() {
        try {
            return JsonUtil.toJson(this);
        } catch (IOException e) {
            // Returning the message instead of throwing keeps toString from failing on a
            // serialization error.
            return e.getMessage();
        }
    }
}

/*
 * Reacts to entity create, update and delete events and to topic messages by asking the licensing
 * manager to rebuild its licensing state. It then passes the incoming JSON back unchanged, so it
 * observes the data flow without altering it.
 */
package com.valtarex.mtp.core.module.licensing.handlers.mapping;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnTopicMessage;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;
import com.fasterxml.jackson.databind.JsonNode;

public class LicensingRefresherHandler
        implements OnAfterCreate, OnAfterUpdate, OnAfterDelete, OnTopicMessage {

    private InternalLicensingManager featureManager;

    public LicensingRefresherHandler(InternalLicensingManager featureManager) {
        this.featureManager = featureManager;
    }

    public JsonNode onAfterCreate(JsonNode dataIn) {
        featureManager.initializeLicensing();
        return dataIn;
    }

    public JsonNode onAfterDelete(JsonNode dataIn) {
        featureManager.initializeLicensing();
        return dataIn;
    }

    public JsonNode onAfterUpdate(JsonNode dataIn) {
        featureManager.initializeLicensing();
        return dataIn;
    }

    /**
     * Topic messages take the same refresh path as entity changes, and the message is returned as
     * received.
     */
    public JsonNode onMessage(JsonNode message) {
        featureManager.initializeLicensing();
        return message;
    }
}

/*
 * Reports the result of a device action as a status plus a message and serializes it to a Jackson
 * ObjectNode. Instances come only from the three factory methods, because both constructors are
 * private.
 */
package com.valtarex.taf.plugin.rdum.commons.models;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.taf.plugin.rdum.commons.enums.ActionResultType;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Response model for actions executed in devices
 */
public class ActionResponse {
    @JsonProperty
    private ActionResultType status;

    @JsonProperty
    private String statusMessage;

    private ActionResponse(ActionResultType status, String statusMessage){
      this.status = status;
      this.statusMessage = statusMessage;
    }

    private ActionResponse() {
        // Only successResponse uses this, so a success always carries the message "Success".
        this(ActionResultType.Success, "Success");
    }

    public static ActionResponse successResponse() {
        return new ActionResponse();
    }

    public static ActionResponse failedResponse(String statusMessage){
        return new ActionResponse(ActionResultType.Failed, statusMessage);
    }

    public static ActionResponse unauthorizedResponse(String statusMessage){
        return new ActionResponse(ActionResultType.Unauthorized, statusMessage);
    }

    public ObjectNode toObjectNode(){
        // The cast assumes JsonUtil returns an object node; any other node type throws
        // ClassCastException.
        return (ObjectNode)JsonUtil.toJsonNode(this);
    }

}

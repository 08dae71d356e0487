/*
 * Event whose source is a JSON document with its metadata definition; getSource casts the stored
 * source to JsonNode.
 */
package com.valtarex.mtp.core.generic.rest.events;

import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

public class AfterCreateEvent extends GenericApplicationEvent {

    public AfterCreateEvent(JsonNode source, MetaDataDefinition metaDataDefinition) {
        super(source, metaDataDefinition);
    }

    @Override
    public JsonNode getSource() {
        // Throws ClassCastException if setSource later stored a non-JSON value.
        return (JsonNode) super.getSource();
    }


}

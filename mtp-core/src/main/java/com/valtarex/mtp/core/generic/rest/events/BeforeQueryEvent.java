/*
 * Event whose source is a JSON document with its metadata definition; getSource casts the stored
 * source to JsonNode.
 */
package com.valtarex.mtp.core.generic.rest.events;

import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

public class BeforeQueryEvent extends GenericApplicationEvent {
    
    private static final long serialVersionUID = -866215984490352559L;

    public BeforeQueryEvent(JsonNode source, MetaDataDefinition metaDataDefinition) {
        super(source, metaDataDefinition);
    }

    @Override
    public JsonNode getSource() {
        // Throws ClassCastException if setSource later stored a non-JSON value, for example a
        // query object.
        return (JsonNode) super.getSource();
    }

}

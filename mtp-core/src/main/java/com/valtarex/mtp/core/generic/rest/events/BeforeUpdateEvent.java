/*
 * Event holding the incoming JSON document as source and the stored one as existing data, with the
 * update kind PUT or PATCH.
 */
package com.valtarex.mtp.core.generic.rest.events;

import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

public class BeforeUpdateEvent extends GenericApplicationEvent {
    
    private static final long serialVersionUID = 4224024632250613095L;
    private UpdateType updateType;

    public BeforeUpdateEvent(JsonNode source, JsonNode existing, UpdateType updateType, MetaDataDefinition metaDataDefinition) {
        super(source, existing, metaDataDefinition);
        this.updateType = updateType;
    }

    public JsonNode getExisting() {
        // Returns the document passed as existing, read back through the base class's old data.
        return (JsonNode) getOldData();
    }

    /**
     * Lets listeners tell a full replacement (PUT) from a partial change (PATCH).
     */
    public UpdateType getUpdateType() {
        return updateType;
    }

    @Override
    public JsonNode getSource() {
        return (JsonNode) super.getSource();
    }

}

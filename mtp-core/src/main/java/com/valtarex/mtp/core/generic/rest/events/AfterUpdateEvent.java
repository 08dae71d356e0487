/*
 * Event holding the new JSON document as source and the previous one as old data, with the update
 * kind PUT or PATCH.
 */
package com.valtarex.mtp.core.generic.rest.events;

import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

public class AfterUpdateEvent extends GenericApplicationEvent {

    private static final long serialVersionUID = -4947338682683166386L;
    private UpdateType updateType;

    public AfterUpdateEvent(JsonNode newData, JsonNode old, UpdateType updateType, MetaDataDefinition metaDataDefinition) {
        super(newData, old, metaDataDefinition);
        this.updateType = updateType;
    }

    public JsonNode getOld() {
        // Casts the base class's old data; this is null only if a null old document was passed in.
        return (JsonNode) getOldData();
    }

    /**
     * Tells listeners whether the change replaced the whole document (PUT) or part of it (PATCH).
     */
    public UpdateType getUpdateType() {
        return updateType;
    }

    @Override
    public JsonNode getSource() {
        return (JsonNode) super.getSource();
    }



}

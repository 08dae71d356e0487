/*
 * Base Spring application event that also serves as a HandlerEntity. Its source holds the payload,
 * and setSource or setData can replace it. The metadata definition supplies the model type and
 * hierarchy, and the three-argument constructor also records earlier data. Subclasses narrow
 * getSource and may turn off isAuditable, which defaults to true.
 */
package com.valtarex.mtp.core.generic.rest.events;

import com.valtarex.mtp.core.generic.utils.HandlerEntity;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class GenericApplicationEvent extends ApplicationEvent implements HandlerEntity
{

    public GenericApplicationEvent(Object source, MetaDataDefinition metaDataDefinition) {
        super(source);
        this.metaDataDefinition = metaDataDefinition;
    }

    public GenericApplicationEvent(Object data, Object oldData, MetaDataDefinition metaDataDefinition) {
        // Chains to the two-argument constructor so the source and metadata are set before
        // oldData.
        this(data, metaDataDefinition);
        this.oldData = oldData;
    }

    private static final long serialVersionUID = 6848390414870849327L;

    /**
     * Transient, so it is not part of the event's Java serialized form.
     */
    private transient MetaDataDefinition metaDataDefinition;
    
    public enum UpdateType {
        PUT,
        PATCH
    }

    private transient Object oldData;

    public Object getOldData() {
        return oldData;
    }

    public MetaDataDefinition getMetaDataDefinition() {
        return metaDataDefinition;
    }

    public void setSource(Object source) {
        // Assigns the inherited EventObject source field, so handlers can swap the payload that
        // later listeners read.
        this.source = source;
    }

    @Override
    public void setData(JsonNode data) {
        setSource(data);
    }

    @Override
    public JsonNode getData() {
        // Casts the source, so it throws ClassCastException for events built with a non-JSON
        // source.
        return (JsonNode) getSource();
    }

    @Override
    public String getModelType() {
        // Delegates to the metadata definition, which must be non-null here.
        return metaDataDefinition.getModelType();
    }

    @Override
    public List<String> getModelHierarchy() {
        return metaDataDefinition.getModelHierarchyList();
    }
    
    public boolean isAuditable() {
        return true;
    }
}

/*
 * Describes a model's type, its projections and its model hierarchy as read from JSON, and streams
 * them for Hazelcast. writeData and readData share one layout: the type, a projection count
 * followed by each projection's own data, then a hierarchy count followed by each name. Equality
 * and hash code use only the type and the hierarchy.
 */
package com.valtarex.mtp.core.mds;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.DataSerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Unknown properties in the JSON are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    "modelType",
    "projections",
    "_modelHierarchy"
})
public class ModelConfiguration implements DataSerializable {
    @JsonProperty("modelType")
    private String modelType;
    @JsonProperty("projections")
    private List<Projection> projections = new ArrayList<Projection>();
    // The JSON name carries a leading underscore: _modelHierarchy.
    @JsonProperty("_modelHierarchy")
    private List<String> modelHierarchy = new ArrayList<String>();

    /**
     * @return The modelType
     */
    @JsonProperty("modelType")
    public String getModelType() {
        return modelType;
    }

    /**
     * @param modelType The modelType
     */
    @JsonProperty("modelType")
    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /**
     * @return The projections
     */
    @JsonProperty("projections")
    public List<Projection> getProjections() {
        return projections;
    }

    /**
     * @param projections The projections
     */
    @JsonProperty("projections")
    public void setProjections(List<Projection> projections) {
        this.projections = projections;
    }

    /**
     * @return The _modelHierarchy
     */
    @JsonProperty("_modelHierarchy")
    public List<String> getModelHierarchy() {
        return modelHierarchy;
    }

    /**
     * @param modelHierarchy The _modelHierarchy
     */
    @JsonProperty("modelHierarchy")
    public void setModelHierarchy(List<String> modelHierarchy) {
        this.modelHierarchy = modelHierarchy;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Projections are left out here and in equals, so two configurations that differ only in
        // projections are equal and hash alike.
        return new HashCodeBuilder().append(modelType).append(modelHierarchy).toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ModelConfiguration) == false) {
            return false;
        }
        ModelConfiguration rhs = ((ModelConfiguration) other);
        return new EqualsBuilder().append(modelType, rhs.modelType).append(modelHierarchy, rhs.modelHierarchy).isEquals();
    }

    // Each projection writes itself inline after the count, so the reader needs the count before
    // it can parse them.
    @Override
    public void writeData(ObjectDataOutput out)
        throws IOException {
        out.writeUTF(modelType);
        out.writeInt(projections.size());
        for (Projection proj : projections) {
            proj.writeData(out);
        }

        out.writeInt(modelHierarchy.size());
        for (String o : modelHierarchy) {
            out.writeUTF(o);
        }
    }

    // Builds new lists sized from each count; for example, a projection count of 3 creates and
    // fills three new Projection objects in stream order.
    @Override
    public void readData(ObjectDataInput in)
        throws IOException {
        modelType = in.readUTF();
        int projectionSize = in.readInt();
        projections = new ArrayList<Projection>(projectionSize);
        for (int i = 0; i < projectionSize; i++) {
            // Relies on Projection's no-argument constructor, and each instance is filled by its
            // own readData.
            Projection proj = new Projection();
            proj.readData(in);
            projections.add(proj);
        }
        // The hierarchy count follows the last projection, so a projection that reads a different
        // number of bytes than it wrote shifts everything after it.
        int modelHierarchySize = in.readInt();
        modelHierarchy = new ArrayList<String>(modelHierarchySize);
        for (int i = 0; i < modelHierarchySize; i++) {
            modelHierarchy.add(in.readUTF());
        }
    }
}

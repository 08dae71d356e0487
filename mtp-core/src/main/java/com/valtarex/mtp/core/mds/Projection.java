/*
 * Holds a projection's name and its ordered property names. Both are bound to JSON under the
 * SchemaConstants keys, with unknown JSON keys ignored, and are sent between Hazelcast members
 * through writeData and readData, which must keep the same field order.
 */
package com.valtarex.mtp.core.mds;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.DataSerializable;
import com.valtarex.mtp.commons.schema.SchemaConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A named projection of a model: the property names it returns.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    SchemaConstants.PROJECTIONS_NAME,
    SchemaConstants.PROJECTIONS_PROPERTYNAMES
})
public class Projection implements DataSerializable {
    @JsonProperty(SchemaConstants.PROJECTIONS_NAME)
    private String name;
    // Starts as an empty list, so a projection built in code and never given names still writes a
    // count of zero; the setter can replace it with any list, null included.
    @JsonProperty(SchemaConstants.PROJECTIONS_PROPERTYNAMES)
    private List<String> propertyNames = new ArrayList<String>();

    @JsonProperty(SchemaConstants.PROJECTIONS_NAME)
    public String getName() {
        return name;
    }

    @JsonProperty(SchemaConstants.PROJECTIONS_NAME)
    public void setName(String name) {
        this.name = name;
    }

    // Returns the stored list itself, so callers that add or remove names change this projection.
    @JsonProperty(SchemaConstants.PROJECTIONS_PROPERTYNAMES)
    public List<String> getPropertyNames() {
        return propertyNames;
    }

    @JsonProperty(SchemaConstants.PROJECTIONS_PROPERTYNAMES)
    public void setPropertyNames(List<String> propertyNames) {
        this.propertyNames = propertyNames;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    // The name, then the size of the list followed by each entry; the list must not be null.
    @Override
    public void writeData(ObjectDataOutput out)
        throws IOException {
        out.writeUTF(name);
        out.writeInt(propertyNames.size());
        for (String propertyName : propertyNames) {
            out.writeUTF(propertyName);
        }
    }

    @Override
    public void readData(ObjectDataInput in)
        throws IOException {
        // Reads back in the exact order writeData wrote: the name, the count, then that many
        // names. For example, a count of 2 reads two more strings into a fresh list sized 2,
        // replacing any list held before.
        name = in.readUTF();
        int size = in.readInt();
        propertyNames = new ArrayList<String>(size);
        for (int i = 0; i < size; i++) {
            propertyNames.add(in.readUTF());
        }
    }
}

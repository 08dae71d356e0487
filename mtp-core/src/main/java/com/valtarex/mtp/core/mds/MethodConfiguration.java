/*
 * Carries six switches, for collection POST and GET and for item GET, PUT, PATCH and DELETE. They
 * are read from JSON and shipped between Hazelcast members as six booleans in a fixed order. Each
 * switch starts as true, so JSON that omits one leaves it true. Equality and hash code cover all
 * six switches.
 */
package com.valtarex.mtp.core.mds;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.DataSerializable;

import java.io.IOException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Unknown JSON properties are ignored, so extra keys do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    "collectionPostEnabled",
    "collectionGetEnabled",
    "itemGetEnabled",
    "itemPutEnabled",
    "itemPatchEnabled",
    "itemDeleteEnabled"
})
public class MethodConfiguration implements DataSerializable {
    // Boxed Boolean, so a JSON null stores null here; writeBoolean takes a primitive, and unboxing
    // that null throws NullPointerException.
    @JsonProperty("collectionPostEnabled")
    private Boolean collectionPostEnabled = true;
    @JsonProperty("collectionGetEnabled")
    private Boolean collectionGetEnabled = true;
    @JsonProperty("itemGetEnabled")
    private Boolean itemGetEnabled = true;
    @JsonProperty("itemPutEnabled")
    private Boolean itemPutEnabled = true;
    @JsonProperty("itemPatchEnabled")
    private Boolean itemPatchEnabled = true;
    // Like the other five flags, this starts true and changes only through JSON, its setter or
    // readData.
    @JsonProperty("itemDeleteEnabled")
    private Boolean itemDeleteEnabled = true;

    /**
     * @return The collectionPostEnabled
     */
    @JsonProperty("collectionPostEnabled")
    public Boolean getCollectionPostEnabled() {
        return collectionPostEnabled;
    }

    /**
     * @param collectionPostEnabled The collectionPostEnabled
     */
    @JsonProperty("collectionPostEnabled")
    public void setCollectionPostEnabled(Boolean collectionPostEnabled) {
        this.collectionPostEnabled = collectionPostEnabled;
    }

    /**
     * @return The collectionGetEnabled
     */
    @JsonProperty("collectionGetEnabled")
    public Boolean getCollectionGetEnabled() {
        return collectionGetEnabled;
    }

    /**
     * @param collectionGetEnabled The collectionGetEnabled
     */
    @JsonProperty("collectionGetEnabled")
    public void setCollectionGetEnabled(Boolean collectionGetEnabled) {
        this.collectionGetEnabled = collectionGetEnabled;
    }

    /**
     * @return The itemGetEnabled
     */
    @JsonProperty("itemGetEnabled")
    public Boolean getItemGetEnabled() {
        return itemGetEnabled;
    }

    /**
     * @param itemGetEnabled The itemGetEnabled
     */
    @JsonProperty("itemGetEnabled")
    public void setItemGetEnabled(Boolean itemGetEnabled) {
        this.itemGetEnabled = itemGetEnabled;
    }

    /**
     * @return The itemPutEnabled
     */
    @JsonProperty("itemPutEnabled")
    public Boolean getItemPutEnabled() {
        return itemPutEnabled;
    }

    /**
     * @param itemPutEnabled The itemPutEnabled
     */
    @JsonProperty("itemPutEnabled")
    public void setItemPutEnabled(Boolean itemPutEnabled) {
        this.itemPutEnabled = itemPutEnabled;
    }

    /**
     * @return The itemPatchEnabled
     */
    @JsonProperty("itemPatchEnabled")
    public Boolean getItemPatchEnabled() {
        return itemPatchEnabled;
    }

    /**
     * @param itemPatchEnabled The itemPatchEnabled
     */
    @JsonProperty("itemPatchEnabled")
    public void setItemPatchEnabled(Boolean itemPatchEnabled) {
        this.itemPatchEnabled = itemPatchEnabled;
    }

    /**
     * @return The itemDeleteEnabled
     */
    @JsonProperty("itemDeleteEnabled")
    public Boolean getItemDeleteEnabled() {
        return itemDeleteEnabled;
    }

    /**
     * @param itemDeleteEnabled The itemDeleteEnabled
     */
    @JsonProperty("itemDeleteEnabled")
    public void setItemDeleteEnabled(Boolean itemDeleteEnabled) {
        this.itemDeleteEnabled = itemDeleteEnabled;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Reflection lists every field with its value, so a new field shows up here without edits.
        return ToStringBuilder.reflectionToString(this);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses all six flags in declaration order, keeping it consistent with equals, which
        // compares the same six.
        return new HashCodeBuilder().append(collectionPostEnabled).append(collectionGetEnabled).append(itemGetEnabled).append(itemPutEnabled).append(itemPatchEnabled).append(itemDeleteEnabled).toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false.
        if ((other instanceof MethodConfiguration) == false) {
            return false;
        }
        MethodConfiguration rhs = ((MethodConfiguration) other);
        // Compares the flags pairwise; EqualsBuilder treats two nulls as equal and a null against
        // a value as unequal.
        return new EqualsBuilder().append(collectionPostEnabled, rhs.collectionPostEnabled).append(collectionGetEnabled, rhs.collectionGetEnabled).append(itemGetEnabled, rhs.itemGetEnabled).append(itemPutEnabled, rhs.itemPutEnabled).append(itemPatchEnabled, rhs.itemPatchEnabled).append(itemDeleteEnabled, rhs.itemDeleteEnabled).isEquals();
    }

    // Writes one boolean per flag in declaration order, and readData reads them back in that same
    // order, so reordering either side swaps flag values. Each flag is unboxed here, so none may
    // be null.
    @Override
    public void writeData(ObjectDataOutput out)
        throws IOException {
        out.writeBoolean(collectionPostEnabled);
        out.writeBoolean(collectionGetEnabled);
        out.writeBoolean(itemGetEnabled);
        out.writeBoolean(itemPutEnabled);
        out.writeBoolean(itemPatchEnabled);
        out.writeBoolean(itemDeleteEnabled);
    }

    // Overwrites every flag with the next six booleans from the stream; only position tells which
    // flag is which.
    @Override
    public void readData(ObjectDataInput in)
        throws IOException {
        collectionPostEnabled = in.readBoolean();
        collectionGetEnabled = in.readBoolean();
        itemGetEnabled = in.readBoolean();
        itemPutEnabled = in.readBoolean();
        itemPatchEnabled = in.readBoolean();
        itemDeleteEnabled = in.readBoolean();
    }
}

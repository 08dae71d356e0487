/*
 * Binds three strings to JSON under their SchemaConstants keys, writing them in the listed order
 * and ignoring JSON keys it does not know. Hazelcast copies instances between members through
 * writeData and readData, which must agree on field order. A reader that needs other repository
 * settings goes to the merged schema, as PageResourceAssembler does for the repository type.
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

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Collection, repository type and id property of a service. The other repository settings
 * (indexes, map store, eviction...) are read from the merged schema as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    SchemaConstants.COLLECTION,
    SchemaConstants.REPOSITORY_TYPE,
    SchemaConstants.ID_PROPERTY
})
public class RepositoryConfiguration implements DataSerializable {
    @JsonProperty(SchemaConstants.COLLECTION)
    private String collection;
    // Kept as free text: nothing here checks the value against the repository types in use.
    @JsonProperty(SchemaConstants.REPOSITORY_TYPE)
    private String repositoryType;
    @JsonProperty(SchemaConstants.ID_PROPERTY)
    private String idProperty;

    @JsonProperty(SchemaConstants.COLLECTION)
    public String getCollection() {
        return collection;
    }

    @JsonProperty(SchemaConstants.COLLECTION)
    public void setCollection(String collection) {
        this.collection = collection;
    }

    @JsonProperty(SchemaConstants.REPOSITORY_TYPE)
    public String getRepositoryType() {
        return repositoryType;
    }

    @JsonProperty(SchemaConstants.REPOSITORY_TYPE)
    public void setRepositoryType(String repositoryType) {
        this.repositoryType = repositoryType;
    }

    @JsonProperty(SchemaConstants.ID_PROPERTY)
    public String getIdProperty() {
        return idProperty;
    }

    @JsonProperty(SchemaConstants.ID_PROPERTY)
    public void setIdProperty(String idProperty) {
        this.idProperty = idProperty;
    }

    // ToStringBuilder.reflectionToString prints the class name, identity hash and each of the
    // three fields.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    // Three strings, any of them null, in the order readData reads them back.
    @Override
    public void writeData(ObjectDataOutput out)
        throws IOException {
        out.writeUTF(collection);
        out.writeUTF(repositoryType);
        out.writeUTF(idProperty);
    }

    @Override
    public void readData(ObjectDataInput in)
        throws IOException {
        // Reads collection, repository type and id property in the order writeData wrote them. A
        // new field must be added at the same position in both methods, or every value after it
        // shifts into the wrong field.
        collection = in.readUTF();
        repositoryType = in.readUTF();
        idProperty = in.readUTF();
    }
}

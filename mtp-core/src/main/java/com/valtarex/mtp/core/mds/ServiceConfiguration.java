/*
 * Holds one service's settings in two forms: Jackson maps it to JSON under the property names in
 * the order annotation, and Hazelcast's DataSerializable writes it as a binary stream. The
 * settings are an exposed flag, a path, a path hierarchy, and nested repository, relation and
 * method configurations. writeData and readData must keep the same field order, because the stream
 * carries no field names. Equality and hash code look only at the exposed flag, the path and the
 * hierarchy.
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
 * JSON with extra properties still deserializes and the extras are dropped; the order annotation
 * fixes the order of properties when serializing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({ "serviceExposed", "path", "_pathHierarchy", "repositoryConfiguration", "relationConfiguration",
        "methodConfiguration" })
public class ServiceConfiguration implements DataSerializable {

    // Defaults to false, so JSON without this property yields a service that is not exposed.
    @JsonProperty("serviceExposed")
    private Boolean serviceExposed = false;
    @JsonProperty("path")
    private String path;
    // Named "_pathHierarchy" in JSON, unlike the Java field; starts as an empty list rather than
    // null.
    @JsonProperty("_pathHierarchy")
    private List<String> pathHierarchy = new ArrayList<String>();
    // The nested configurations start as fresh instances because readData fills them in place
    // instead of creating new ones.
    @JsonProperty("repositoryConfiguration")
    private RepositoryConfiguration repositoryConfiguration = new RepositoryConfiguration();
    @JsonProperty("relationConfiguration")
    private RelationConfiguration relationConfiguration = new RelationConfiguration();
    @JsonProperty("methodConfiguration")
    private MethodConfiguration methodConfiguration = new MethodConfiguration();

    @JsonProperty("serviceExposed")
    public Boolean getServiceExposed() {
        return serviceExposed;
    }

    @JsonProperty("serviceExposed")
    public void setServiceExposed(final Boolean serviceExposed) {
        this.serviceExposed = serviceExposed;
    }

    @JsonProperty("path")
    public String getPath() {
        return path;
    }

    @JsonProperty("path")
    public void setPath(final String path) {
        this.path = path;
    }

    @JsonProperty("_pathHierarchy")
    public List<String> getPathHierarchy() {
        return pathHierarchy;
    }

    // Stores the given list itself, and the getter returns that same list, so a caller's later
    // changes show up here.
    @JsonProperty("_pathHierarchy")
    public void setPathHierarchy(final List<String> pathHierarchy) {
        this.pathHierarchy = pathHierarchy;
    }

    @JsonProperty("repositoryConfiguration")
    public RepositoryConfiguration getRepositoryConfiguration() {
        return repositoryConfiguration;
    }

    @JsonProperty("repositoryConfiguration")
    public void setRepositoryConfiguration(final RepositoryConfiguration repositoryConfiguration) {
        this.repositoryConfiguration = repositoryConfiguration;
    }

    @JsonProperty("relationConfiguration")
    public RelationConfiguration getRelationConfiguration() {
        return relationConfiguration;
    }

    @JsonProperty("relationConfiguration")
    public void setRelationConfiguration(final RelationConfiguration relationConfiguration) {
        this.relationConfiguration = relationConfiguration;
    }

    @JsonProperty("methodConfiguration")
    public MethodConfiguration getMethodConfiguration() {
        return methodConfiguration;
    }

    @JsonProperty("methodConfiguration")
    public void setMethodConfiguration(final MethodConfiguration methodConfiguration) {
        this.methodConfiguration = methodConfiguration;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Only these three fields enter the hash, matching equals, so two configurations that
        // differ only in their nested settings hash and compare equal.
        return new HashCodeBuilder().append(serviceExposed).append(path).append(pathHierarchy).toHashCode();
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ServiceConfiguration)) {
            return false;
        }
        final ServiceConfiguration rhs = ((ServiceConfiguration) other);
        // Compares the same three fields as hashCode; the hierarchy list is compared element by
        // element through List.equals.
        return new EqualsBuilder().append(serviceExposed, rhs.serviceExposed).append(path, rhs.path)
                .append(pathHierarchy, rhs.pathHierarchy).isEquals();
    }

    @Override
    public void writeData(final ObjectDataOutput out) throws IOException {
        out.writeBoolean(serviceExposed);
        out.writeUTF(path);
        // The count goes first so readData knows how many strings follow; for example, hierarchy
        // ["a","b"] is written as 2, "a", "b".
        out.writeInt(pathHierarchy.size());
        for (final String o : pathHierarchy) {
            out.writeUTF(o);
        }
        // The nested configurations follow the hierarchy in repository, relation, method order,
        // and each one writes its own fields.
        repositoryConfiguration.writeData(out);
        relationConfiguration.writeData(out);
        methodConfiguration.writeData(out);

    }

    @Override
    public void readData(final ObjectDataInput in) throws IOException {
        serviceExposed = in.readBoolean();
        path = in.readUTF();
        final int pathHierarchySize = in.readInt();
        // A new list sized from the stream replaces the old one instead of being appended to, so a
        // reused instance keeps no earlier entries.
        pathHierarchy = new ArrayList<>(pathHierarchySize);
        for (int i = 0; i < pathHierarchySize; i++) {
            pathHierarchy.add(in.readUTF());
        }
        // Reads into the existing nested objects in the order writeData used; changing either
        // side's order breaks deserialization.
        repositoryConfiguration.readData(in);
        relationConfiguration.readData(in);
        methodConfiguration.readData(in);

    }

}

/*
 * Holds one metadata definition. Jackson fills its id, parent, includes, version, dependencies and
 * the model and service configuration objects from JSON, while a separately set merged schema is
 * kept as a raw tree. The node accessors navigate that merged schema and return null when it or
 * the requested section is absent. Hazelcast moves the whole record between members through
 * writeData and readData, which must keep the same field order. Equality looks only at the
 * identifying fields.
 */
package com.valtarex.mtp.core.mds;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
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
 * Unknown JSON properties are skipped instead of failing deserialization, and the order list fixes
 * the property order on output.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    "id",
    "parent",
    "includes",
    "version",
    "modelConfiguration",
    "serviceConfiguration",
    "_dependencies"
})
public class MetaDataDefinitionData implements DataSerializable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("parent")
    private String parent;
    @JsonProperty("includes")
    private List<String> includes = new ArrayList<String>();
    @JsonProperty("version")
    private String version;
    // Bound to the JSON property _dependencies, with the leading underscore.
    @JsonProperty("_dependencies")
    private List<String> dependencies = new ArrayList<String>();
    @JsonProperty("modelConfiguration")
    private ModelConfiguration modelConfiguration = new ModelConfiguration();
    @JsonProperty("serviceConfiguration")
    private ServiceConfiguration serviceConfiguration = new ServiceConfiguration();
    // Jackson never reads or writes this field; it gets its value only through setMergedSchema or
    // readData.
    @JsonIgnore
    private JsonNode mergedSchema;

    // Used only to parse the merged schema text back into a tree in readData.
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The parent
     */
    @JsonProperty("parent")
    public String getParent() {
        return parent;
    }

    /**
     * @param parent The parent
     */
    @JsonProperty("parent")
    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * @return The includes
     */
    @JsonProperty("includes")
    public List<String> getIncludes() {
        return includes;
    }

    /**
     * @param includes The includes
     */
    @JsonProperty("includes")
    public void setIncludes(List<String> includes) {
        this.includes = includes;
    }

    /**
     * @return The dependencies
     */
    @JsonProperty("_dependencies")
    public List<String> getDependencies() {
        return dependencies;
    }

    /**
     * @param dependencies The dependencies
     */
    @JsonProperty("_dependencies")
    public void setDependencies(List<String> dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * @return The version
     */
    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    /**
     * @param version The version
     */
    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return The modelConfiguration
     */
    @JsonProperty("modelConfiguration")
    public ModelConfiguration getModelConfiguration() {
        return modelConfiguration;
    }

    /**
     * @param modelConfiguration The modelConfiguration
     */
    @JsonProperty("modelConfiguration")
    public void setModelConfiguration(ModelConfiguration modelConfiguration) {
        this.modelConfiguration = modelConfiguration;
    }

    /**
     * @return The serviceConfiguration
     */
    @JsonProperty("serviceConfiguration")
    public ServiceConfiguration getServiceConfiguration() {
        return serviceConfiguration;
    }

    /**
     * @param serviceConfiguration The serviceConfiguration
     */
    @JsonProperty("serviceConfiguration")
    public void setServiceConfiguration(ServiceConfiguration serviceConfiguration) {
        this.serviceConfiguration = serviceConfiguration;
    }

    public JsonNode getMergedSchema() {
        return mergedSchema;
    }

    public void setMergedSchema(JsonNode mergedSchema) {
        this.mergedSchema = mergedSchema;
    }

    /**
     * This returns the modelConfiguration node within the json, not a ModelConfiguration object.
     *
     * @return JsonNode that is the modelConfiguration node.
     */
    public JsonNode getModelConfigurationNode() {
        if (getMergedSchema() == null) {
            return null;
        }
        // path gives a missing node rather than null for an absent field, hence the isMissingNode
        // check; a field that is present with a JSON null value comes back as a null node, not as
        // null.
        JsonNode modelConfigurationNode = this.getMergedSchema().path("modelConfiguration");
        if (modelConfigurationNode.isMissingNode()) {
            return null;
        }
        return modelConfigurationNode;
    }

    /**
     * This returns the _owner value of the merged schema.
     *
     * @return the owner text, or null if absent
     */
    @SuppressWarnings("unused")
    public String getOwner() {
        if (getMergedSchema() == null) {
            return null;
        }
        // Only an absent _owner yields null; any value that is present is returned through asText.
        JsonNode ownerNode = this.getMergedSchema().path("_owner");
        if (ownerNode.isMissingNode()) {
            return null;
        }
        return ownerNode.asText();
    }

    /**
     * This returns the serviceConfiguration node within the json, not a ServiceConfiguration object.
     *
     * @return JsonNode that is the serviceConfiguration node.
     */
    public JsonNode getServiceConfigurationNode() {
        if (getMergedSchema() == null) {
            return null;
        }
        JsonNode serviceConfigurationNode = this.getMergedSchema().path("serviceConfiguration");
        if (serviceConfigurationNode.isMissingNode()) {
            return null;
        }
        return serviceConfigurationNode;
    }

    // Unlike path, get returns null when serviceConfiguration has no repositoryConfiguration, so
    // callers get null both for a missing section and for a missing child.
    public JsonNode getRepositoryConfigurationNode() {
        if (getMergedSchema() == null) {
            return null;
        }
        JsonNode serviceConfigurationNode = this.getMergedSchema().path("serviceConfiguration");
        if (serviceConfigurationNode.isMissingNode()) {
            return null;
        }
        return serviceConfigurationNode.get("repositoryConfiguration");
    }

    // Returns the handlers child of serviceConfiguration, or null when the schema, the section or
    // the child is absent.
    public JsonNode getServiceHandlersNode() {
        if (getMergedSchema() == null) {
            return null;
        }
        JsonNode serviceConfigurationNode = this.getMergedSchema().path("serviceConfiguration");
        if (serviceConfigurationNode.isMissingNode()) {
            return null;
        }
        return serviceConfigurationNode.get("handlers");
    }

    // Same lookup as the handlers accessor, but for the actions child.
    public JsonNode getServiceActionsNode() {
        if (getMergedSchema() == null) {
            return null;
        }
        JsonNode serviceConfigurationNode = this.getMergedSchema().path("serviceConfiguration");
        if (serviceConfigurationNode.isMissingNode()) {
            return null;
        }
        return serviceConfigurationNode.get("actions");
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
        // Built from id, parent, includes, version and dependencies only, matching equals; the two
        // configuration objects and the merged schema do not affect it.
        return new HashCodeBuilder().append(id).append(parent).append(includes).append(version).append(dependencies).toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // The instanceof test also accepts subclass instances and rejects null.
        if ((other instanceof MetaDataDefinitionData) == false) {
            return false;
        }
        MetaDataDefinitionData rhs = ((MetaDataDefinitionData) other);
        return new EqualsBuilder().append(id, rhs.id).append(parent, rhs.parent).append(includes, rhs.includes).append(version, rhs.version).append(dependencies, rhs.dependencies).isEquals();
    }

    // Writes id, parent, a count and then each include, version, a count and then each dependency,
    // the two configuration objects, and finally the merged schema as JSON text; readData must
    // read in exactly this order. mergedSchema must be set, since its toString is called.
    @Override
    public void writeData(ObjectDataOutput out)
        throws IOException {
        out.writeUTF(id);
        out.writeUTF(parent);
        out.writeInt(includes.size());
        for (String o : includes) {
            out.writeUTF(o);
        }

        out.writeUTF(version);

        out.writeInt(dependencies.size());
        for (String o : dependencies) {
            out.writeUTF(o);
        }

        // The nested objects write their fields inline into the same stream, with no length prefix
        // separating them.
        modelConfiguration.writeData(out);

        serviceConfiguration.writeData(out);

        out.writeUTF(mergedSchema.toString());
    }

    // Replaces both lists with new ones sized from the written counts; for example, a count of 2
    // reads the next two strings as includes.
    @Override
    public void readData(ObjectDataInput in)
        throws IOException {
        id = in.readUTF();
        parent = in.readUTF();
        int size = in.readInt();
        includes = new ArrayList<String>(size);
        for (int i = 0; i < size; i++) {
            includes.add(in.readUTF());
        }
        version = in.readUTF();
        int sizeDependencies = in.readInt();
        dependencies = new ArrayList<String>(sizeDependencies);
        for (int i = 0; i < sizeDependencies; i++) {
            dependencies.add(in.readUTF());
        }

        // Fills the configuration instances created by the field initializers instead of creating
        // new ones.
        modelConfiguration.readData(in);

        serviceConfiguration.readData(in);

        // Rebuilds the merged schema tree by parsing the JSON text that writeData wrote last.
        mergedSchema = MAPPER.readValue(in.readUTF(), JsonNode.class);
    }

    // The chained path lookups make any missing level yield an empty string rather than null;
    // mergedSchema itself must be set.
    public String getInMemoryServicePath() {
        return mergedSchema.path("serviceConfiguration").path("listenerConfiguration").path("inMemoryServicePath").asText();
    }

    // True only when the merged schema has a serviceConfiguration whose serviceType text equals
    // type. A missing serviceType reads as an empty string, so it matches only an empty type.
    public boolean isOfServiceType(String type) {
        return (getServiceConfigurationNode() != null && type.equals(getServiceConfigurationNode().path("serviceType").asText()));
    }

}

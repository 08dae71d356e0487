/*
 * One entry of an upgrade path. It holds the target version, the schema loader location, and the
 * modifications applied before and after the schema swap. As in the other configuration models,
 * unknown JSON fields are ignored and null fields are not written.
 */
package com.valtarex.mtp.core.upgrader.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Upgrade {

    @JsonProperty("version")
    private String version;
    /**
     * A location resolved under the autoload root. For the latest upgrade, the core schema files
     * are read from that directory, for example "/autoload" joined with "v3".
     */
    @JsonProperty("schemasLoaderLocation")
    private String schemasLoaderLocation;
    /**
     * Both modification lists start empty, so an upgrade that lists no modifications has empty
     * lists rather than null ones. An explicit null in the JSON replaces them with null.
     */
    @JsonProperty("preSchemaSwapModifications")
    private List<Modification> preSchemaSwapModifications = new ArrayList<Modification>();
    @JsonProperty("postSchemaSwapModifications")
    private List<Modification> postSchemaSwapModifications = new ArrayList<Modification>();

    /**
     *
     * @return The version
     */
    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    /**
     *
     * @param version The version
     */
    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     *
     * @return The schemasLoaderLocation
     */
    @JsonProperty("schemasLoaderLocation")
    public String getSchemasLoaderLocation() {
        return schemasLoaderLocation;
    }

    /**
     *
     * @param schemasLoaderLocation The schemasLoaderLocation
     */
    @JsonProperty("schemasLoaderLocation")
    public void setSchemasLoaderLocation(String schemasLoaderLocation) {
        this.schemasLoaderLocation = schemasLoaderLocation;
    }

    /**
     *
     * @return The preSchemaSwapModifications
     */
    @JsonProperty("preSchemaSwapModifications")
    public List<Modification> getPreSchemaSwapModifications() {
        // Returns the stored list itself, so changes made through it change this upgrade; the same
        // holds for the post-swap list.
        return preSchemaSwapModifications;
    }

    /**
     *
     * @param preSchemaSwapModifications The preSchemaSwapModifications
     */
    @JsonProperty("preSchemaSwapModifications")
    public void setPreSchemaSwapModifications(List<Modification> preSchemaSwapModifications) {
        this.preSchemaSwapModifications = preSchemaSwapModifications;
    }

    /**
     *
     * @return The postSchemaSwapModifications
     */
    @JsonProperty("postSchemaSwapModifications")
    public List<Modification> getPostSchemaSwapModifications() {
        return postSchemaSwapModifications;
    }

    /**
     *
     * @param postSchemaSwapModifications The postSchemaSwapModifications
     */
    @JsonProperty("postSchemaSwapModifications")
    public void setPostSchemaSwapModifications(List<Modification> postSchemaSwapModifications) {
        this.postSchemaSwapModifications = postSchemaSwapModifications;
    }

    @Override
    public String toString() {
        // Prints every field by reflection, with each modification shown through its own toString.
        return ToStringBuilder.reflectionToString(this);
    }

}

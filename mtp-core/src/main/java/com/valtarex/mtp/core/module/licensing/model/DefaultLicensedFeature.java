/*
 * Holds one licensed feature (identifier, name, version, licensed count and used count) as a
 * JSON-mapped, Java-serializable value. Jackson ignores unknown properties when reading it and
 * leaves out null string fields when writing it. The id maps to the "_id" property.
 */
package com.valtarex.mtp.core.module.licensing.model;

import com.valtarex.mtp.core.licensing.LicensedFeature;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultLicensedFeature implements LicensedFeature, Serializable {

    /**
     * Fixed so that Java-serialized instances stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -1395593989869797205L;

    /**
     * A unique Id (optional)
     */
    @JsonProperty("_id")
    private String id;

    /**
     * The feature name
     */
    @JsonProperty("name")
    private String name;

    /**
     * The feature version
     */
    @JsonProperty("featureVersion")
    private String featureVersion;

    /**
     * The total licensed count
     */
    @JsonProperty("count")
    private long count;

    /**
     * Starts at -1 rather than 0 when the no-argument constructor is used and the value is never
     * set, e.g. when the deserialized JSON lacks usedCount. Being a primitive, it is still written
     * in that case, since NON_NULL only drops nulls.
     */
    private long usedCount = -1;


    /**
     * No-argument form lets Jackson create an instance and then fill it from JSON properties.
     */
    public DefaultLicensedFeature() {}

    public DefaultLicensedFeature(String id, String name, String featureVersion, long count,
            long usedCount) {
        this.id = id;
        this.name = name;
        this.featureVersion = featureVersion;
        this.count = count;
        this.usedCount = usedCount;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(String featureVersion) {
        this.featureVersion = featureVersion;
    }

    @Override
    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(long usedCount) {
        this.usedCount = usedCount;
    }

    @Override
    public String toString() {
        return "LicensedFeature [id=" + id + ", name=" + name + ", featureVersion=" + featureVersion
                + ", count=" + count + ", usedCount=" + usedCount + "]";
    }



}

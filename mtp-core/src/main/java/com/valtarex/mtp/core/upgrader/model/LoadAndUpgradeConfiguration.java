/*
 * Jackson-bound model of the load-and-upgrade configuration JSON. It holds the minimum supported
 * version, the owner, the initial data-loader location and the ordered list of upgrades. Fields
 * not declared here are ignored when reading, and null fields are left out when writing.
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
public class LoadAndUpgradeConfiguration {

    /**
     * Keeps the value "0.0.1" when the JSON has no minimumSupportedVersion field.
     */
    @JsonProperty("minimumSupportedVersion")
    private String minimumSupportedVersion = "0.0.1";
    @JsonProperty("owner")
    private String owner;
    @JsonProperty("initDataLoaderLocation")
    private String initDataLoaderLocation;
    /**
     * Starts as an empty list, so a configuration without upgradePath has no upgrades rather than
     * a null list. An explicit null in the JSON, or null passed to the setter, replaces it with
     * null.
     */
    @JsonProperty("upgradePath")
    private List<Upgrade> upgradePath = new ArrayList<Upgrade>();

    /**
     *
     * @return The minimumSupportedVersion
     */
    @JsonProperty("minimumSupportedVersion")
    public String getMinimumSupportedVersion() {
        return minimumSupportedVersion;
    }

    /**
     *
     * @param minimumSupportedVersion The minimumSupportedVersion
     */
    @JsonProperty("minimumSupportedVersion")
    public void setMinimumSupportedVersion(String minimumSupportedVersion) {
        this.minimumSupportedVersion = minimumSupportedVersion;
    }

    /**
     *
     * @return The initDataLoaderLocation
     */
    @JsonProperty("initDataLoaderLocation")
    public String getInitDataLoaderLocation() {
        return initDataLoaderLocation;
    }

    /**
     *
     * @param initDataLoaderLocation The initDataLoaderLocation
     */
    @JsonProperty("initDataLoaderLocation")
    public void setInitDataLoaderLocation(String initDataLoaderLocation) {
        this.initDataLoaderLocation = initDataLoaderLocation;
    }

    /**
     * 
     * @return The upgradePath
     */
    @JsonProperty("upgradePath")
    public List<Upgrade> getUpgradePath() {
        // Returns the stored list itself, so changes made through it change this configuration.
        return upgradePath;
    }

    /**
     * 
     * @param upgradePath The upgradePath
     */
    @JsonProperty("upgradePath")
    public void setUpgradePath(List<Upgrade> upgradePath) {
        this.upgradePath = upgradePath;
    }

    /**
     * 
     * @return The owner
     */
    @JsonProperty("owner")
    public String getOwner() {
        return owner;
    }

    /**
     * 
     * @param owner The owner
     */
    @JsonProperty("owner")
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        // Lists every field by reflection; the upgrades in the list appear through their own
        // toString.
        return ToStringBuilder.reflectionToString(this);
    }

}

/*
 * Records where a plugin upgrade stands and which version it started from, bound from JSON under
 * the keys state and previousVersion. Null fields are left out when written, and unknown keys are
 * ignored.
 */
package com.valtarex.mtp.core.module.plugin.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * State of a plugin upgrade and the version it upgrades from; PENDING until the new version has
 * started.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeInfo {

    /**
     * Stays null after the no-argument constructor, so it is then left out of the written JSON.
     */
    @JsonProperty("state")
    private State state;
    @JsonProperty("previousVersion")
    private String previousVersion;

    public UpgradeInfo() {
    }

    /**
     * Stores both values as given. Jackson uses the no-argument constructor above when binding.
     */
    public UpgradeInfo(State state, String previousVersion) {
        this.state = state;
        this.previousVersion = previousVersion;
    }

    @JsonProperty("state")
    public State getState() {
        return state;
    }

    @JsonProperty("state")
    public void setState(State state) {
        this.state = state;
    }

    @JsonProperty("previousVersion")
    public String getPreviousVersion() {
        return previousVersion;
    }

    @JsonProperty("previousVersion")
    public void setPreviousVersion(String previousVersion) {
        this.previousVersion = previousVersion;
    }

    public static enum State {
        PENDING,
        COMPLETED
    }
}

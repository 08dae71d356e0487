/*
 * Jackson-bound description of one metadata instance import: where the instance data lives, which
 * definition path it targets, what action to run, how errors are to be resolved and how existing
 * records are matched. The action string is what LoaderStrategyFactory maps to a loader strategy,
 * and the matchMaker is what LoaderStrategy.resolveFilter turns into a query.
 */
package com.valtarex.mtp.core.dataloader;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MetaDataInstanceNode {

    @JsonProperty("location")
    private String location;

    @JsonProperty("metaDataDefinitionPath")
    private String metaDataDefinitionPath;

    /**
     * Defaults to create when the JSON has no action key, and the strategy factory maps that to
     * CreateStrategy; an explicit null, from the JSON or from the constructor, replaces this
     * default.
     */
    @JsonProperty("action")
    private String action = "create";

    @JsonProperty("errorResolution")
    private String errorResolution = "skip";

    /**
     * LoaderStrategy.resolveFilter reads this without a null check, so any action that resolves a
     * filter needs a matchMaker to be present.
     */
    @JsonProperty("matchMaker")
    private MatchMaker matchMaker;

    public MetaDataInstanceNode() {
    }

    public MetaDataInstanceNode(String location, String metaDataDefinitionPath, String action, String errorResolution, MatchMaker matchMaker) {
        this.location = location;
        this.metaDataDefinitionPath = metaDataDefinitionPath;
        this.action = action;
        this.errorResolution = errorResolution;
        this.matchMaker = matchMaker;
    }

    @JsonProperty("matchMaker")
    public MatchMaker getMatchMaker() {
        return matchMaker;
    }

    @JsonProperty("matchMaker")
    public void setMatchMaker(MatchMaker matchMaker) {
        this.matchMaker = matchMaker;
    }

    @JsonProperty("location")
    public String getLocation() {
        return location;
    }

    @JsonProperty("location")
    public void setLocation(String location) {
        this.location = location;
    }

    @JsonProperty("action")
    public String getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(String action) {
        this.action = action;
    }

    @JsonProperty("errorResolution")
    public String getErrorResolution() {
        return errorResolution;
    }

    @JsonProperty("errorResolution")
    public void setErrorResolution(String errorResolution) {
        this.errorResolution = errorResolution;
    }

    @JsonProperty("metaDataDefinitionPath")
    public String getMetaDataDefinitionPath() {
        return metaDataDefinitionPath;
    }

    @JsonProperty("metaDataDefinitionPath")
    public void setMetaDataDefinitionPath(String metaDataDefinitionPath) {
        this.metaDataDefinitionPath = metaDataDefinitionPath;
    }

    @Override
    @JsonIgnore
    public String toString() {
        // Leaves out errorResolution and matchMaker, so log lines built from this text do not show
        // how records are matched.
        return "MetaDataInstanceNode [metaDataDefinitionPath=" + metaDataDefinitionPath + ", action=" + action + ", location=" + location + "]";
    }
}

package com.valtarex.mtp.core.module.upgrade.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import lombok.Data;

/**
 * Data structure holding information about each upgrade.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class UpgradeMetadataDefinition {

    // the previous version number for this package
    @JsonProperty("previousVersion")
    private String previousVersion;

    // the new version of this package
    @JsonProperty("newVersion")
    private String newVersion;

    // current version deployed on system
    @JsonProperty("currentVersion")
    private String currentVersion;

    // the package name
    @JsonProperty("packageName")
    private String packageName;

    // package size
    @JsonProperty("packageSize")
    private Long packageSize;

    // package content type
    @JsonProperty("packageContentType")
    private String packageContentType;

    // the changes log
    @JsonProperty("changesLog")
    private String changesLog;

    // the plugin error messages
    @JsonProperty("pluginErrorMessages")
    private JsonNode pluginErrorMessages;

    // the plugin warning messages
    @JsonProperty("pluginWarningMessages")
    private JsonNode pluginWarningMessages;

    // the updated plugin information
    @JsonProperty("updatedPlugins")
    private JsonNode updatedPlugins;

    // the display name of the package
    @JsonProperty("displayName")
    private String displayName;

    // the identifier of the package
    @JsonProperty("packageIdentifier")
    private String packageIdentifier;

    // the generic product version
    @JsonProperty("productVersion")
    private String productVersion;

    // the package detailed version
    @JsonProperty("packageVersion")
    private String packageVersion;

    /**
     * Primitive field: a missing or null value reads as false, and NON_NULL never drops it, so
     * JSON output always includes it.
     */
    @JsonProperty("allowedDowngrade")
    private boolean allowedDowngrade;

    /**
     * Null fields such as this one are omitted when serialized, and unknown incoming properties
     * are ignored rather than failing the read.
     */
    @JsonProperty("vendor")
    private String vendor;

    // describes the package in detail
    @JsonProperty("description")
    private String description;

}

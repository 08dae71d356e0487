/*
 * Jackson model of a plugin classification's settings: a name, permission and cleanup flags, an
 * optional properties schema id and a list of static resource mappings. Every flag is a boxed
 * Boolean with a default. A JSON document that omits a key keeps the default, while an explicit
 * null overwrites it and the field is then dropped on output.
 */
package com.valtarex.mtp.core.module.plugin.model;

import com.valtarex.mtp.core.model.common.KeyValuePair;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginClassification {
	
    /**
     * Only CLASSIFICATION_NAME is public, so other code can refer to that key; the remaining key
     * names are private to this class.
     */
    private static final String STATIC_RESOURCE_MAPPINGS = "staticResourceMappings";
    private static final String CLASSIFICATION_PROPERTIES_SCHEMA_ID = "classificationPropertiesSchemaId";
    private static final String ALLOW_MULTIPLE_PLUGINS = "allowMultiplePlugins";
    private static final String ALLOW_DELETE = "allowDelete";
    private static final String ALLOW_STOP = "allowStop";
    private static final String ALLOW_DISABLE = "allowDisable";
    public static final String CLASSIFICATION_NAME = "classificationName";
    private static final String DELETE_AFTER_ADD = "deleteAfterAdd";
    private static final String DELETE_ZIP_AFTER_ADD = "deleteZipAfterAdd";

    /**
     * Has no default, so it stays null and is omitted from JSON until a name is supplied.
     */
    @JsonProperty(CLASSIFICATION_NAME)
    private String classificationName;

    /**
     * Permissions default to true and the two delete-after-add flags to false; for example
     * {"allowStop":false} yields allowStop false, with allowDisable, allowDelete and
     * allowMultiplePlugins still true.
     */
    @JsonProperty(ALLOW_DISABLE)
    private Boolean allowDisable = true;

    @JsonProperty(DELETE_ZIP_AFTER_ADD)
    private Boolean deleteZipAfterAdd = false;

    @JsonProperty(DELETE_AFTER_ADD)
    private Boolean deleteAfterAdd = false;

    @JsonProperty(ALLOW_STOP)
    private Boolean allowStop = true;

    @JsonProperty(ALLOW_DELETE)
    private Boolean allowDelete = true;

    @JsonProperty(ALLOW_MULTIPLE_PLUGINS)
    private Boolean allowMultiplePlugins = true;

    @JsonProperty(CLASSIFICATION_PROPERTIES_SCHEMA_ID)
    private String classificationPropertiesSchemaId;
    
    /**
     * Starts as an empty list, which NON_NULL still writes as [] because only nulls are excluded.
     */
    @JsonProperty(STATIC_RESOURCE_MAPPINGS)
    private List<KeyValuePair> staticResourceMappings = new ArrayList<>();

    /**
     * Any Boolean getter here returns null once a null was set or read from JSON, so callers that
     * unbox the result in a condition must check for null first.
     */
    @JsonProperty(DELETE_ZIP_AFTER_ADD)
    public Boolean getDeleteZipAfterAdd() {
        return deleteZipAfterAdd;
    }

    @JsonProperty(DELETE_ZIP_AFTER_ADD)
    public void setDeleteZipAfterAdd(Boolean deleteZipAfterAdd) {
        this.deleteZipAfterAdd = deleteZipAfterAdd;
    }

    @JsonProperty(DELETE_AFTER_ADD)
    public Boolean getDeleteAfterAdd() {
        return deleteAfterAdd;
    }

    @JsonProperty(DELETE_AFTER_ADD)
    public void setDeleteAfterAdd(Boolean deleteAfterAdd) {
        this.deleteAfterAdd = deleteAfterAdd;
    }

    @JsonProperty(CLASSIFICATION_NAME)
    public String getClassificationName() {
        return classificationName;
    }

    @JsonProperty(CLASSIFICATION_NAME)
    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }

    @JsonProperty(ALLOW_DISABLE)
    public Boolean getAllowDisable() {
        return allowDisable;
    }

    @JsonProperty(ALLOW_DISABLE)
    public void setAllowDisable(Boolean allowDisable) {
        this.allowDisable = allowDisable;
    }

    @JsonProperty(ALLOW_STOP)
    public Boolean getAllowStop() {
        return allowStop;
    }

    @JsonProperty(ALLOW_STOP)
    public void setAllowStop(Boolean allowStop) {
        this.allowStop = allowStop;
    }

    @JsonProperty(ALLOW_DELETE)
    public Boolean getAllowDelete() {
        return allowDelete;
    }

    @JsonProperty(ALLOW_DELETE)
    public void setAllowDelete(Boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    @JsonProperty(ALLOW_MULTIPLE_PLUGINS)
    public Boolean getAllowMultiplePlugins() {
        return allowMultiplePlugins;
    }

    @JsonProperty(ALLOW_MULTIPLE_PLUGINS)
    public void setAllowMultiplePlugins(Boolean allowMultiplePlugins) {
        this.allowMultiplePlugins = allowMultiplePlugins;
    }

    @JsonProperty(CLASSIFICATION_PROPERTIES_SCHEMA_ID)
    public String getClassificationPropertiesSchemaId() {
        return classificationPropertiesSchemaId;
    }

    @JsonProperty(CLASSIFICATION_PROPERTIES_SCHEMA_ID)
    public void setClassificationPropertiesSchemaId(String classificationPropertiesSchemaId) {
        this.classificationPropertiesSchemaId = classificationPropertiesSchemaId;
    }

	/**
	 * Returns the stored list itself, so changes made through it alter this object's mappings.
	 */
	@JsonProperty(STATIC_RESOURCE_MAPPINGS)
    public List<KeyValuePair> getStaticResourceMappings() {
		return staticResourceMappings; 
	}
	
	/**
	 * Keeps the caller's list reference as is; passing null makes the getter return null and
	 * removes the key from output.
	 */
	@JsonProperty(STATIC_RESOURCE_MAPPINGS)
	public void setStaticResourceMappings( List<KeyValuePair> keyValuePair) {
		staticResourceMappings =  keyValuePair;
	}
}

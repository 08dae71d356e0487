/*
 * Holds the settings of the generic REST layer as plain fields with defaults, which Spring Boot
 * fills through the setters. The link assembler reads the query parameter names through these
 * getters on each call, so a changed name shows up in every templated link it builds afterwards.
 * Page sizes, media type, the create and update body switches, and the name, version and help
 * values are only stored and returned here. The class derives and checks nothing.
 */
package com.valtarex.mtp.core.generic.rest.config;

import java.net.URI;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.hateoas.MediaTypes;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

/**
 * Bound from properties under mtp.generic.rest. A field with no setter, such as baseUri, keeps its
 * default.
 */
@Component
@ConfigurationProperties(prefix = "mtp.generic.rest")
public class GenericRestConfiguration {

    /**
     * A relative URI with no scheme or host.
     */
    private URI baseUri = URI.create("/api/rest/v1");

    /**
     * Nothing here checks that this stays within maxPageSize or is positive.
     */
    private int defaultPageSize = 20;

    private int maxPageSize = 1000;

    /**
     * These names are the public query parameter names. The link assembler uses them both as
     * template variable names and to detect parameters already in an href, so renaming one changes
     * the advertised URLs.
     */
    private String pageParamName = "page";

    /**
     * Advertised, together with pageParamName, only by appendRelParameterTemplate; the paged
     * collection link takes its page and size variables from the pageable resolver instead.
     */
    private String limitParamName = "size";

    /**
     * Together with jsonQueryParamName, this is removed from templated links when results are
     * paged in memory.
     */
    private String sortParamName = "sort";

    private String projectionParamName = "projection";

    /**
     * Used only in the paged collection template, where it is listed between the query and
     * projection variables.
     */
    private String jsonPathQueryParamName = "jsonPathQuery";

    /**
     * The parameter itself is named properties, so the assembler builds the description key from
     * that value, giving other.properties.description.
     */
    private String fieldsParamName = "properties";

    /**
     * An href that already carries ?query=x counts as having it, so the paged template then adds
     * only properties, jsonPathQuery, projection and expand, all as continuation variables.
     */
    private String jsonQueryParamName = "query";
    
    /**
     * One of the three names that every link method in the assembler can add, alongside the fields
     * and projection names.
     */
    private String expandParamName = "expand";
    
    /**
     * Not used by the link assembler, so it is never advertised in templated links.
     */
    private String rsqlQueryParamName = "rsqlQuery";
    
    /**
     * Applies alongside useHalAsDefaultJsonMediaType, which defaults to true.
     */
    private MediaType defaultMediaType = MediaTypes.HAL_JSON;
    
    private boolean useHalAsDefaultJsonMediaType = true;
    
    private boolean returnBodyOnCreate = false;
    
    private boolean returnBodyOnUpdate = false;
    
    private String name = "RESTfull API";
    
    private String apiVersion = "0.0.0";
    
    private String helpUri = "/api/help";
    
    private String releaseVersion = "1.5.0";
    

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public String getExpandParamName() {
        return expandParamName;
    }

    public void setExpandParamName(String expandParamName) {
        this.expandParamName = expandParamName;
    }

    public String getFieldsParamName() {
        return fieldsParamName;
    }

    public void setFieldsParamName(String fieldsParamName) {
        this.fieldsParamName = fieldsParamName;
    }

    public String getJsonQueryParamName() {
        return jsonQueryParamName;
    }

    public void setJsonQueryParamName(String jsonQueryParamName) {
        this.jsonQueryParamName = jsonQueryParamName;
    }

    public String getRsqlQueryParamName() {
        return rsqlQueryParamName;
    }

    public void setRsqlQueryParamName(String rsqlQueryParamName) {
        this.rsqlQueryParamName = rsqlQueryParamName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public URI getBaseUri() {
        return baseUri;
    }

    public int getMaxPageSize() {
        return maxPageSize;
    }

    public void setMaxPageSize(int maxPageSize) {
        this.maxPageSize = maxPageSize;
    }

    public String getPageParamName() {
        return pageParamName;
    }

    public void setPageParamName(String pageParamName) {
        this.pageParamName = pageParamName;
    }

    public String getLimitParamName() {
        return limitParamName;
    }

    public void setLimitParamName(String limitParamName) {
        this.limitParamName = limitParamName;
    }

    /**
     * adjustVariables removes a variable only when its name equals this value, so it must match
     * the name of the sort variable the pageable resolver adds, or that variable stays in
     * in-memory links.
     */
    public String getSortParamName() {
        return sortParamName;
    }

    public void setSortParamName(String sortParamName) {
        this.sortParamName = sortParamName;
    }
    

    public MediaType getDefaultMediaType() {
        return defaultMediaType;
    }

    /**
     * Stores the argument as given, with no null check.
     */
    public void setDefaultMediaType(MediaType defaultMediaType) {
        this.defaultMediaType = defaultMediaType;
    }

    public int getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(int defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }

    public String getProjectionParamName() {
        return projectionParamName;
    }

    public String getJsonPathQueryParamName() {
        return jsonPathQueryParamName;
    }

    public void setJsonPathQueryParamName(String jsonPathQueryParamName) {
        this.jsonPathQueryParamName = jsonPathQueryParamName;
    }

    public void setProjectionParamName(String projectionParamName) {
        this.projectionParamName = projectionParamName;
    }

    public boolean isUseHalAsDefaultJsonMediaType() {
        return useHalAsDefaultJsonMediaType;
    }

    public void setUseHalAsDefaultJsonMediaType(boolean useHalAsDefaultJsonMediaType) {
        this.useHalAsDefaultJsonMediaType = useHalAsDefaultJsonMediaType;
    }

    public boolean isReturnBodyOnCreate() {
        return returnBodyOnCreate;
    }

    public void setReturnBodyOnCreate(boolean returnBodyOnCreate) {
        this.returnBodyOnCreate = returnBodyOnCreate;
    }

    public boolean isReturnBodyOnUpdate() {
        return returnBodyOnUpdate;
    }

    public void setReturnBodyOnUpdate(boolean returnBodyOnUpdate) {
        this.returnBodyOnUpdate = returnBodyOnUpdate;
    }

    public String getHelpUri() {
        return helpUri;
    }

    public void setHelpUri(String helpUri) {
        this.helpUri = helpUri;
    }

    
}

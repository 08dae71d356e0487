/*
 * Mutable holder for query parameters: property names, a plain query, an RSQL query, a JSONPath
 * query and a projection, all nullable strings with no validation.
 */
package com.valtarex.mtp.core.generic.data.repository;

public class Filter {

    private String propertynames;
    private String query;
    private String rsqlQuery;
    private String jsonPathQuery;

    private String projection;

    /**
     * Leaves every field null; set them afterwards through the setters.
     */
    public Filter() {
    }

    public Filter(String query) {
        this.query = query;
    }

    public Filter(String propertynames, String query, String rsqlQuery, String jsonPathQuery, String projection) {
        this.propertynames = propertynames;
        this.query = query;
        this.rsqlQuery = rsqlQuery;
        this.jsonPathQuery = jsonPathQuery;
        this.projection = projection;
    }

    /**
     * Static shorthand for new Filter(query); every other field stays null.
     */
    public static Filter create(String query) {
        return new Filter(query);
    }

    public String getProjection() {
        return projection;
    }

    public void setProjection(String projection) {
        this.projection = projection;
    }

    /**
     * The accessors are named getPropertyNames and setPropertyNames while the field is
     * propertynames, so bean tooling sees the property as propertyNames.
     */
    public String getPropertyNames() {
        return propertynames;
    }

    public void setPropertyNames(String propertynames) {
        this.propertynames = propertynames;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getRsqlQuery() {
        return rsqlQuery;
    }

    public void setRsqlQuery(String rsqlQuery) {
        this.rsqlQuery = rsqlQuery;
    }

    public String getJsonPathQuery() {
        return jsonPathQuery;
    }

    public void setJsonPathQuery(String jsonPathQuery) {
        this.jsonPathQuery = jsonPathQuery;
    }

    @Override
    public String toString() {
        // rsqlQuery and jsonPathQuery are left out of this text, so two filters differing only
        // there print the same.
        return "Filter [" +
                "propertynames=" + propertynames +
                ", query=" + query +
                ", projection=" + projection +
                "]";
    }
}

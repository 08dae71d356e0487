package com.valtarex.mtp.core.dataloader;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How an instance entry finds the stored records it acts on: either the comma-separated names of
 * payload fields whose values must match, or a query text. fields wins when both are set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MatchMaker {

    @JsonProperty(DataLoaderConstants.FIELD_FIELDS)
    private String fields;

    @JsonProperty(DataLoaderConstants.FIELD_QUERY)
    private String query;

    @JsonProperty(DataLoaderConstants.FIELD_FIELDS)
    public String getFields() {
        return fields;
    }

    @JsonProperty(DataLoaderConstants.FIELD_FIELDS)
    public void setFields(String fields) {
        this.fields = fields;
    }

    @JsonProperty(DataLoaderConstants.FIELD_QUERY)
    public String getQuery() {
        return query;
    }

    @JsonProperty(DataLoaderConstants.FIELD_QUERY)
    public void setQuery(String query) {
        this.query = query;
    }
}

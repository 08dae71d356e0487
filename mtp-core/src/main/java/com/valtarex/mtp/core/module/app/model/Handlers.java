/*
 * Holds an application's two lifecycle handler definitions as raw JSON, read from and written to
 * the capitalized keys, while the public method-name constants give the same names with a
 * lowercase first letter for use when a handler sequence is executed.
 */
package com.valtarex.mtp.core.module.app.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import lombok.Data;

@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
@Data
public class Handlers
{
    private static final String ON_APP_INIT = "OnApplicationInitialization";
    /**
     * Lowercases only the first character, so "OnApplicationInitialization" becomes
     * "onApplicationInitialization"; the remove constant below is built the same way.
     */
    public static final String ON_APP_INIT_METHOD = new String(ON_APP_INIT.substring(0, 1).toLowerCase() + ON_APP_INIT.substring(1));
    private static final String ON_APP_REMOVE = "OnApplicationRemove";
    public static final String ON_APP_REMOVE_METHOD = new String(ON_APP_REMOVE.substring(0, 1).toLowerCase() + ON_APP_REMOVE.substring(1));

    @JsonProperty(ON_APP_INIT)
    private JsonNode onApplicationInitialization;

    @JsonProperty(ON_APP_REMOVE)
    private JsonNode onApplicationRemove;
}

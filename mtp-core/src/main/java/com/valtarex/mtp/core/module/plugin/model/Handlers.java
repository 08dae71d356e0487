/*
 * Jackson model for a plugin's three lifecycle handler entries. Each entry is mapped from a
 * capitalized JSON key and kept as a raw JsonNode, so its content is not interpreted here. Null
 * entries are left out on output, and unknown keys are ignored on input.
 */
package com.valtarex.mtp.core.module.plugin.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Handlers {
	
	/**
	 * These public method-style names start lowercase and differ from the capitalized JSON keys
	 * below; nothing in this class reads them.
	 */
	public static final String ON_PLUGIN_INIT_METHOD = "onPluginInitialization";
	public static final String ON_PLUGIN_STOP_METHOD = "onPluginStop";
	public static final String ON_PLUGIN_START_METHOD = "onPluginStart";
	private static final String ON_PLUGIN_INIT = "OnPluginInitialization";
	private static final String ON_PLUGIN_STOP = "OnPluginStop";
	private static final String ON_PLUGIN_START = "OnPluginStart";


	/**
	 * Keys match case-sensitively: an input key "OnPluginStart" fills this field, while
	 * "onPluginStart" counts as unknown and is silently dropped.
	 */
	@JsonProperty(ON_PLUGIN_START)
	private JsonNode onPluginStart;
	@JsonProperty(ON_PLUGIN_STOP)
	private JsonNode onPluginStop;
	@JsonProperty(ON_PLUGIN_INIT)
	private JsonNode onPluginInitialization;
	
	@JsonProperty(ON_PLUGIN_START)    
    public JsonNode getOnPluginStart() {
        return onPluginStart;
    }
    
	@JsonProperty(ON_PLUGIN_START)  
    public void setOnPluginStart(JsonNode onAfterStarting) {
        this.onPluginStart = onAfterStarting;
    }
	
	@JsonProperty(ON_PLUGIN_STOP)    
    public JsonNode getOnPluginStop() {
        return onPluginStop;
    }
	
	@JsonProperty(ON_PLUGIN_STOP)  
    public void setOnPluginStop(JsonNode onAfterStarted) {
        this.onPluginStop = onAfterStarted;
    }
	
	@JsonProperty(ON_PLUGIN_INIT)    
    public JsonNode getOnPluginInitialization() {
        return onPluginInitialization;
    }
	@JsonProperty(ON_PLUGIN_INIT)  
    public void setOnPluginInitialization(JsonNode onBeforeStarted) {
        this.onPluginInitialization = onBeforeStarted;
    }


}

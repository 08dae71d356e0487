/*
 * Fixed set of plugin classification kinds, each written to and read from JSON as its camelCase
 * text. Lookup is exact and case-sensitive: "dataLoader" gives DATA_LOADER. The constant name
 * "DATA_LOADER", an unlisted value or null each make fromValue throw IllegalArgumentException.
 */
package com.valtarex.mtp.core.module.plugin.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum PluginClassifications {

	CORE("core"),
	SERVICE("service"),
	
	DATA_LOADER("dataLoader"),
	
	EXECUTOR("executor"),
	
	UI_FEATURE("uiFeature"),
	UI_CONSOLE("uiConsole");
	
	
    private final String value;
    private static Map<String, PluginClassifications> constants = new HashMap<String, PluginClassifications>();

    static {
        for (PluginClassifications c: values()) {
            constants.put(c.value, c);
        }
    }
	
	private PluginClassifications(String value) {
        this.value = value;
    }
	
    /**
     * Because this returns the value, string concatenation and logging show "uiConsole" rather
     * than UI_CONSOLE.
     */
    @Override
    @JsonValue
    public String toString() {
        return this.value;
    }
    
    @JsonCreator
    public static PluginClassifications fromValue(String value) {
        PluginClassifications constant = constants.get(value);
        if (constant == null) {
            throw new IllegalArgumentException(value);
        } else {
            return constant;
        }
    }
	
}

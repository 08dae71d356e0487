/*
 * One modification step inside an upgrade, bound from JSON. It holds a type plus the data-loader
 * location, DB-script location or handler node that the type calls for. The nested enum maps the
 * JSON strings "dbScript", "dataLoader" and "handler" to constants and back. Nothing here checks
 * that the filled-in field matches the type.
 */
package com.valtarex.mtp.core.upgrader.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Modification {

    @JsonProperty("modificationType")
    private ModificationType modificationType;
    @JsonProperty("dataLoaderLocation")
    private String dataLoaderLocation;
    @JsonProperty("dbScriptLocation")
    private String dbScriptLocation;
    /**
     * Kept as a raw JSON tree; its contents are not parsed into a type here.
     */
    @JsonProperty("handler")
    private JsonNode handler;

    @JsonProperty("handler")
    public JsonNode getHandler() {
        return handler;
    }

    @JsonProperty("handler")
    public void setHandler(JsonNode handler) {
        this.handler = handler;
    }

    /**
     *
     * @return The modificationType
     */
    @JsonProperty("modificationType")
    public ModificationType getModificationType() {
        return modificationType;
    }

    /**
     *
     * @param modificationType The modificationType
     */
    @JsonProperty("modificationType")
    public void setModificationType(ModificationType modificationType) {
        this.modificationType = modificationType;
    }

    /**
     *
     * @return The dataLoaderLocation
     */
    @JsonProperty("dataLoaderLocation")
    public String getDataLoaderLocation() {
        return dataLoaderLocation;
    }

    /**
     *
     * @param dataLoaderLocation The dataLoaderLocation
     */
    @JsonProperty("dataLoaderLocation")
    public void setDataLoaderLocation(String dataLoaderLocation) {
        this.dataLoaderLocation = dataLoaderLocation;
    }

    /**
     *
     * @return The dbScriptLocation
     */
    @JsonProperty("dbScriptLocation")
    public String getDbScriptLocation() {
        return dbScriptLocation;
    }

    /**
     *
     * @param dbScriptLocation The dbScriptLocation
     */
    @JsonProperty("dbScriptLocation")
    public void setDbScriptLocation(String dbScriptLocation) {
        this.dbScriptLocation = dbScriptLocation;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Each constant carries the exact string used for it in the JSON, which is distinct from the
     * constant name.
     */
    public enum ModificationType {

        /**
         *
         * To specify a db script that will be executed
         *
         */
        DB_SCRIPT("dbScript"),

        /**
         *
         * The patch contains only data for be added by data loader
         *
         */
        DATA_LOADER("dataLoader"),

        /**
         *
         * To specify a handler that will be executed
         *
         */
        HANDLER("handler");

        private final String value;
        /**
         * Built once when the enum class is initialised, keyed by each constant's JSON string.
         */
        private final static Map<String, ModificationType> CONSTANTS;

        static {
            CONSTANTS = new HashMap<String, ModificationType>();
            for (ModificationType c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ModificationType(String value) {
            this.value = value;
        }

        @Override
        @JsonValue()
        public String toString() {
            return this.value;
        }

        /**
         * Jackson calls this when reading. Matching is exact and case-sensitive: "dbScript" gives
         * DB_SCRIPT, while "DB_SCRIPT" or "dbscript" throw IllegalArgumentException carrying the
         * given value. A null value also finds no entry and throws.
         */
        @JsonCreator()
        public static ModificationType fromValue(String value) {
            ModificationType constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}

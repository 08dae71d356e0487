/*
 * Holds one capability setting, a programmatic name plus an enabled flag, mapped to and from JSON
 * by Jackson under the keys in ApplicationsConstants, and compared by value on both fields.
 */
package com.valtarex.mtp.core.module.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A null name is left out when writing, and unknown keys in incoming JSON are skipped instead of
 * failing the read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CapabilityConfig {

    @JsonProperty(ApplicationsConstants.CAPABILITY_PROG_NAME)
    private String programmaticName;

    /**
     * Primitive, so a missing "enabled" reads as false. NON_NULL still writes it, because a
     * primitive is never null.
     */
    @JsonProperty(ApplicationsConstants.CAPABILITY_ENABLED)
    private boolean enabled;

    /**
     * The accessors repeat the field's JSON name, so reading and writing use the same key.
     */
    @JsonProperty(ApplicationsConstants.CAPABILITY_PROG_NAME)
    public String getProgrammaticName() {

        return programmaticName;
    }

    @JsonProperty(ApplicationsConstants.CAPABILITY_PROG_NAME)
    public void setProgrammaticName(String programmaticName) {

        this.programmaticName = programmaticName;
    }

    @JsonProperty(ApplicationsConstants.CAPABILITY_ENABLED)
    public boolean isEnabled() {

        return enabled;
    }

    @JsonProperty(ApplicationsConstants.CAPABILITY_ENABLED)
    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a CapabilityConfig, even
        // with the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CapabilityConfig that = (CapabilityConfig) o;
        // Objects.equals counts two null names as equal.
        return enabled == that.enabled && Objects.equals(programmaticName, that.programmaticName);
    }

    @Override
    public int hashCode() {

        // Hashes the same two fields that equals compares, so equal objects always share a hash
        // code.
        return Objects.hash(programmaticName, enabled);
    }

}

/*
 * Jackson-bound holder for one file source entry, with a location, a directory path and a
 * recursive flag; unknown JSON keys are ignored on reading and null strings are left out on
 * writing.
 */
package com.valtarex.mtp.core.dataloader;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FileInstanceNode {

    @JsonProperty("location")
    private String location;

    @JsonProperty("dirPath")
    private String dirPath;

    /**
     * Being a primitive, recursive reads as false when the JSON omits it, and it is always written
     * out because NON_NULL never drops a boolean.
     */
    @JsonProperty("recursive")
    private boolean recursive;

    @JsonProperty("dirPath")
    public String getDirPath() {
        return dirPath;
    }

    @JsonProperty("dirPath")
    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }
    @JsonProperty("location")
    public String getLocation() {
        return location;
    }

    @JsonProperty("location")
    public void setLocation(String location) {
        this.location = location;
    }

    @JsonProperty("recursive")
    public boolean getRecursive() {
        return recursive;
    }

    @JsonProperty("recursive")
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
}

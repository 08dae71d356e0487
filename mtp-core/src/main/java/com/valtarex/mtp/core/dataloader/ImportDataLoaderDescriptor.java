package com.valtarex.mtp.core.dataloader;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The descriptor of an import package: a loader descriptor with the name the package is exploded
 * under.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImportDataLoaderDescriptor extends FileDataLoaderDescriptor {

    @JsonProperty(DataLoaderConstants.NAME)
    private String name;

    @JsonProperty(DataLoaderConstants.NAME)
    public String getName() {
        return name;
    }

    @JsonProperty(DataLoaderConstants.NAME)
    public void setName(String name) {
        this.name = name;
    }
}

package com.valtarex.mtp.core.module.filemanager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where the content of a file is stored: the kind of store and the address in it (e.g. the GridFS
 * id).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {

    @JsonProperty(FileMetadataConstants.LOC_TYPE)
    private Type type;
    @JsonProperty(FileMetadataConstants.LOC_ADDRESS)
    private String address;

    public Location() {
    }

    public Location(Type type, String address) {
        this.type = type;
        this.address = address;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public static enum Type {
        DB
    }
}

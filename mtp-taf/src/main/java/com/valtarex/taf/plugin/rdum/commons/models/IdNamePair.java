package com.valtarex.taf.plugin.rdum.commons.models;

/**
 * The id and the name of one record.
 */
public class IdNamePair {

    private final String id;
    private final String name;

    public IdNamePair(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

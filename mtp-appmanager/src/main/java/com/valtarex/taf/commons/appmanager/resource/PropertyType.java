package com.valtarex.taf.commons.appmanager.resource;

import com.valtarex.taf.plugin.model.runtime.Enumerator;

/**
 * Type of an Attribute value. The int values are the codes that TypedAttributeHelper switches on;
 * the literal is the text stored under the attribute's "type" key.
 */
public enum PropertyType implements Enumerator {

    STRING(0, "STRING", "String"), VERSION(1, "VERSION", "Version"),
    LONG(2, "LONG", "Long"), DOUBLE(3, "DOUBLE", "Double"),
    LIST_STRING(4, "LIST_STRING", "List<String>"), LIST_VERSION(5, "LIST_VERSION", "List<Version>"),
    LIST_LONG(6, "LIST_LONG", "List<Long>"), LIST_DOUBLE(7, "LIST_DOUBLE", "List<Double>");

    /**
     * Matches on the literal, case-sensitive. Null or unknown text gives null.
     */
    public static PropertyType get(String literal) {
        for (PropertyType result : values()) {
            if (result.literal.equals(literal)) {
                return result;
            }
        }
        return null;
    }

    PropertyType(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    @Override
    public String toString() {
        return literal;
    }

    private final int value;
    private final String name;
    private final String literal;

}

/*
 * Defines five bundle states, each carrying an int value, a name and a literal, and offers a
 * lookup from each of those three forms. In every constant the name and literal are the same text,
 * and toString returns the literal, which is the form AppManagerBundle stores and parses. Every
 * lookup returns null when nothing matches instead of throwing.
 */
package com.valtarex.taf.commons.appmanager.model;

import com.valtarex.taf.plugin.model.runtime.Enumerator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum BundleState implements Enumerator {

    NOT_SUPPORTED(0, "NOT_SUPPORTED", "NOT_SUPPORTED"), INSTALLED(1,"INSTALLED", "INSTALLED"),
    INSTALLABLE(2,"INSTALLABLE", "INSTALLABLE"), UPGRADABLE(3,"UPGRADABLE", "UPGRADABLE"),
    NOT_ACCESSIBLE(4,"NOT_ACCESSIBLE", "NOT_ACCESSIBLE");

    public final static int NOT_SUPPORTED_VALUE = 0;
    public final static int INSTALLED_VALUE = 1;
    public final static int INSTALLABLE_VALUE = 2;
    public final static int UPGRADABLE_VALUE = 3;
    public final static int NOT_ACCESSIBLE_VALUE = 4;

    /**
     * Compares against toString(), that is, the literal; get(null) returns null because
     * equals(null) is false for every constant.
     */
    public static BundleState get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            BundleState result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static BundleState getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            BundleState result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Maps 0 to 4 onto the constants; any other number, such as -1 or 5, yields null.
     */
    public static BundleState get(int value) {
        switch (value) {
            case NOT_SUPPORTED_VALUE: return NOT_SUPPORTED;
            case INSTALLED_VALUE: return INSTALLED;
            case INSTALLABLE_VALUE: return INSTALLABLE;
            case UPGRADABLE_VALUE: return UPGRADABLE;
            case NOT_ACCESSIBLE_VALUE: return NOT_ACCESSIBLE;
        }
        return null;
    }

    BundleState(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    /**
     * Lists the constants in value order, so VALUES_ARRAY[i].getValue() equals i for i from 0 to
     * 4.
     */
    private final static BundleState[] VALUES_ARRAY =
        new BundleState[]{
            NOT_SUPPORTED,INSTALLED,INSTALLABLE,UPGRADABLE,NOT_ACCESSIBLE,
            };
    /**
     * Read-only view over VALUES_ARRAY; add, remove or set on it throw
     * UnsupportedOperationException.
     */
    public final static List<BundleState> VALUES =
        Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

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

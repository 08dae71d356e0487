/*
 * Lists the outcomes of a licensing acquire, maps their string values back to constants, and
 * merges two outcomes by declaration order: SUCCESS ranks below NOT_FOUND, which ranks below
 * EXCEEDED.
 */
package com.valtarex.mtp.core.module.licensing.constants;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

public enum AcquireResultStatus {
    SUCCESS("SUCCESS"),
    NOT_FOUND("NOT_FOUND"),
    EXCEEDED("EXCEEDED");

    private final String value;
    /**
     * Filled once by the static block from each constant's value, so fromValue returns an empty
     * Optional for any unknown string.
     */
    private static final Map<String, AcquireResultStatus> CONSTANTS = Maps.newHashMap();

    static {
        Arrays.stream(AcquireResultStatus.values()).forEach(e -> {
            CONSTANTS.put(e.value, e);
        });
    }

    AcquireResultStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public static Optional<AcquireResultStatus> fromValue(String value) {
        return Optional.ofNullable(CONSTANTS.get(value));
    }

    public static AcquireResultStatus reduceToLast(AcquireResultStatus left, AcquireResultStatus right) {
        // Keeps the later-declared outcome, for example SUCCESS with EXCEEDED gives EXCEEDED.
        return (left.compareTo(right) < 0) ? right : left;
    }

    public static AcquireResultStatus reduceToFirst(AcquireResultStatus left, AcquireResultStatus right) {
        // Keeps the earlier-declared outcome, for example NOT_FOUND with SUCCESS gives SUCCESS.
        return (left.compareTo(right) < 0) ? left : right;
    }
}

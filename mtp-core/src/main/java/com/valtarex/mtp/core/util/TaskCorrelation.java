package com.valtarex.mtp.core.util;

/**
 * Correlation id of the work running on the current thread (request, task or startup).
 */
public final class TaskCorrelation {

    private static final ThreadLocal<String> ID = new ThreadLocal<>();

    private TaskCorrelation() {
    }

    public static String getId() {
        return ID.get();
    }

    public static void setId(String id) {
        ID.set(id);
    }
}

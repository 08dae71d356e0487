package com.valtarex.taf.plugin.model.runtime;

public final class Assert {

    private Assert() {
    }

    /**
     * Throws AssertionFailedException with the given message when object is null.
     */
    public static void isNotNull(Object object, String message) {
        if (object == null) {
            throw new AssertionFailedException(message);
        }
    }
}

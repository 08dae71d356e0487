/*
 * Unchecked exception for a failed assertion, with or without a detail message.
 */
package com.valtarex.taf.plugin.model.runtime;

public class AssertionFailedException extends RuntimeException {

    public AssertionFailedException() {

    }

    public AssertionFailedException(String detail) {
        super(detail);
    }

}

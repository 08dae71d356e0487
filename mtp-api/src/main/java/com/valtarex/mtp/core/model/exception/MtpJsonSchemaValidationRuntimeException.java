/*
 * Exception holding JSON schema validation errors next to the status, code and localization
 * parameters kept by the base class; the errors are deep-copied so later edits by the caller don't
 * reach them.
 */
package com.valtarex.mtp.core.model.exception;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.http.HttpStatus;

/**
 * Exception carrying the errors of a JSON schema validation.
 */
public class MtpJsonSchemaValidationRuntimeException extends MtpRuntimeException {
    private static final long serialVersionUID = -4140270571723908349L;

    /**
     * Transient, so serializing the exception drops this node; it reads null afterwards.
     */
    final transient JsonNode nodeSchemaErrors;

    public MtpJsonSchemaValidationRuntimeException(HttpStatus httpStatus, JsonNode nodeSchemaErrors, String programmaticErrorCode,
            Object... localizationParameters) {
        super(null, httpStatus, programmaticErrorCode, localizationParameters);
        // Keep a private copy of the schema errors.
        if (nodeSchemaErrors != null) {
            this.nodeSchemaErrors = nodeSchemaErrors.deepCopy();
        } else {
            this.nodeSchemaErrors = null;
        }
    }

    public JsonNode getNodeSchemaErrors() {
        return this.nodeSchemaErrors;
    }
}

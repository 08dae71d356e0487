package com.valtarex.mtp.core.model.exception;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Exception to be used when problems related to api calls happen.
 */
public class MtpCoreJsonSchemaValidationRuntimeException extends MtpJsonSchemaValidationRuntimeException {
	/**
	 * Serialized form version; change it only when the serialized fields change incompatibly.
	 */
	private static final long serialVersionUID = 3348528001375848688L;

    /**
     * the default error, used when none is passed
     */
    private final static MtpCoreError DEFAULT_MTP_ERROR = MtpCoreError.HTTP_BAD_REQUEST;

    /**
     * A null error falls back to bad request, and status and code are taken from one constant so
     * they always match.
     */
    public MtpCoreJsonSchemaValidationRuntimeException(final MtpCoreError error, final JsonNode nodeSchemaErrors, final Object... localizationParameters) {
		super((error == null ) ? DEFAULT_MTP_ERROR.getHttpStatus() : error.getHttpStatus(),
                nodeSchemaErrors,
               (error == null ) ? DEFAULT_MTP_ERROR.getProgrammaticErrorCode() : error.getProgrammaticErrorCode(), localizationParameters);
	}

}

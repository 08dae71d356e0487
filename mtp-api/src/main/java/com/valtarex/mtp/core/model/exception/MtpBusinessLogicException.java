package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

/**
 * Base exception for all the business logic exceptional case.
 *
 */
public class MtpBusinessLogicException extends MtpRuntimeException {
    private static final long serialVersionUID = -6567790303424720886L;

    /**
     * Creates a business logic exception with a specified programmatic error ID and a list of localization parameters.
     *
     * @param cause
     *            exception root cause
     * @param programmaticErrorCode
     *            the programmatic error code key
     * @param localizationParameters
     *            the localization parameters
     */
    public MtpBusinessLogicException(Throwable cause, String programmaticErrorCode, Object... localizationParameters) {
        // Every business logic failure maps to HTTP 400. The cause may be null.
        super(cause, HttpStatus.BAD_REQUEST, programmaticErrorCode, localizationParameters);
    }
}

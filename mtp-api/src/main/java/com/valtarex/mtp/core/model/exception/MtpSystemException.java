package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

/**
 * Base exception for all the system exceptional cases.
 *
 */
public class MtpSystemException extends MtpRuntimeException {
    private static final long serialVersionUID = -6567790303424720886L;

    /**
     * Creates a system exception with a specified programmatic error key and a list of localization parameters.
     *
     * @param cause
     *            exception root cause
     * @param programmaticErrorCode
     *            the programmatic error key
     * @param localizationParameters
     *            the localization parameters
     */
    public MtpSystemException(Throwable cause, String programmaticErrorCode, Object... localizationParameters) {
        // Every system failure maps to HTTP 500; it otherwise matches MtpBusinessLogicException,
        // which uses 400.
        super(cause, HttpStatus.INTERNAL_SERVER_ERROR, programmaticErrorCode, localizationParameters);
    }
}

package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

/**
 * Base runtime exception for all the MTP exceptional cases.
 *
 */
public class MtpRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 6392382132209107427L;

    /**
     * Contains the HTTP status location which will be adopted in case of this exception creates an response send to the browser.
     */
    private final HttpStatus httpStatus;

    /**
     * This parameter contains list of errors, as json and it should be filled up in case of several errors in one exception.
     */
    private final transient Object errors;

    /**
     * Contains the programmatic identifier of the error.
     */
    private final String programmaticErrorCode;

    /**
     * Contains the localization parameters
     */
    private final transient Object[] localizationParameters;

    /**
     * Creates an exception for a specified http status, a pattern and its arguments.
     *
     * @param cause
     *            exception root cause
     * @param httpStatus
     *            the http status
     * @param programmaticErrorCode
     *            the programmatic error code key
     * @param localizationParameters
     *            the localization parameters
     */
    public MtpRuntimeException(Throwable cause, HttpStatus httpStatus, String programmaticErrorCode, Object... localizationParameters) {
        // No errors object is given, so getErrors returns null for instances built here.
        this(cause, null, httpStatus, programmaticErrorCode, localizationParameters);
    }

    /**
     * Creates an exception for the specified http status, a pattern and its arguments.
     *
     * @param cause
     *            exception root cause
     * @param errors
     *            json node containing a list of errors.
     * @param httpStatus
     *            the http status
     * @param programmaticErrorCode
     *            the programmatic error code
     * @param localizationParameters
     *            the localization parameters
     */
    public MtpRuntimeException(Throwable cause, Object errors, HttpStatus httpStatus, String programmaticErrorCode, Object... localizationParameters) {
        // The error code doubles as the message, so getMessage returns the code, not localized
        // text.
        super(programmaticErrorCode, cause);
        this.httpStatus = httpStatus;
        this.errors = errors;
        this.programmaticErrorCode = programmaticErrorCode;
        // An explicit null array passed as the varargs stays null; an omitted varargs arrives as
        // an empty array.
        if (localizationParameters != null) {
            // Shallow clone: later changes to the caller's array do not reach this instance, but
            // the elements themselves are shared.
            this.localizationParameters = localizationParameters.clone();
        } else {
            this.localizationParameters = null;
        }
    }

    /**
     * Gets the http status to adopt in case of this exception result of an operation sent to and processed by the browser.
     *
     * @return the http status
     */
    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    /**
     * Gets the programmatic error code.
     *
     * @return the programmatic error code
     */
    public String getProgrammaticErrorCode() {
        return programmaticErrorCode;
    }

    /**
     * Gets the localization parameters.
     *
     * @return the localization parameters
     */
    public Object[] getLocalizationParameters() {
        // Returns the stored array itself, so callers can change its elements. Like errors, it is
        // transient and is null after deserialization.
        return localizationParameters;
    }

    /**
     * Gets the list of errors related to this exception (if any).
     *
     * @return the list of errors
     */
    public Object getErrors() {
        return errors;
    }
}

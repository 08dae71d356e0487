/*
 * Builds runtime exceptions that carry an HTTP status, a programmatic error code and localization
 * parameters, taken either from an MtpCoreError or from an explicit status and message. When no
 * MtpCoreError is given, HTTP_INTERNAL_SERVER_ERROR supplies both status and code. The
 * constructors chain down to the superclass, optionally with a cause and an errors payload. Two
 * static helpers either reuse an existing MtpRuntimeException or wrap another exception, attaching
 * its localized text as the errors payload.
 */
package com.valtarex.mtp.core.model.exception;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.util.MessageUtil;

import java.util.Optional;

import org.springframework.http.HttpStatus;

/**
 * Exception to be used when problems related to api calls happen.
 */
public class MtpCoreRuntimeException extends MtpRuntimeException {
	private static final long serialVersionUID = 8962683561675896363L;

    /**
     * the default error, used when none is passed
     */
    private final static MtpCoreError DEFAULT_MTP_ERROR = MtpCoreError.HTTP_INTERNAL_SERVER_ERROR;


    /**
     * The cast makes the call resolve to the cause-taking constructor rather than the one that
     * takes an errors object.
     */
    public MtpCoreRuntimeException(final MtpCoreError error, final Object... localizationParameters) {
        this((Throwable) null, error, localizationParameters);
    }

    /**
     * A null error falls back to the default for both status and code; for example, passing null
     * yields the internal server error status and its code.
     */
    public MtpCoreRuntimeException(final Throwable cause, final MtpCoreError error, final Object... localizationParameters) {
        super(cause,
                (error == null ) ? DEFAULT_MTP_ERROR.getHttpStatus() : error.getHttpStatus(),
               (error == null ) ? DEFAULT_MTP_ERROR.getProgrammaticErrorCode() : error.getProgrammaticErrorCode(), localizationParameters);
    }

    /**
     * Passes a null cause to the superclass along with the errors payload.
     */
    public MtpCoreRuntimeException(final Object errors, final MtpCoreError error, final Object... localizationParameters) {
        super(null, errors,
                (error == null ) ? DEFAULT_MTP_ERROR.getHttpStatus() : error.getHttpStatus(),
                (error == null ) ? DEFAULT_MTP_ERROR.getProgrammaticErrorCode() : error.getProgrammaticErrorCode(), localizationParameters);
    }

    public MtpCoreRuntimeException(final Throwable cause, final Object errors, final MtpCoreError error, final Object... localizationParameters) {
        super(cause, errors,
                (error == null ) ? DEFAULT_MTP_ERROR.getHttpStatus() : error.getHttpStatus(),
                (error == null ) ? DEFAULT_MTP_ERROR.getProgrammaticErrorCode() : error.getProgrammaticErrorCode(), localizationParameters);
    }

    /**
     * A null message is replaced by MessageUtil.mtpCoreErrorHttpStatus500(), while httpStatus is
     * passed on exactly as given, even when null.
     */
    public MtpCoreRuntimeException(final Throwable cause, final HttpStatus httpStatus,
                                   final MessageUtil.Message message) {
        // The fallback is resolved separately for the key and for the parameters, so both come
        // from the same message only because each resolution picks the same one.
        super(cause, httpStatus, Optional.ofNullable(message).orElse(MessageUtil.mtpCoreErrorHttpStatus500()).getKey(),
                Optional.ofNullable(message).orElse(MessageUtil.mtpCoreErrorHttpStatus500()).getLocalizationParameters());
    }

    public MtpCoreRuntimeException(final HttpStatus httpStatus, final MessageUtil.Message message) {
        this(null, httpStatus, message);
    }

    /**
     * When e is already an MtpRuntimeException, it is returned unchanged and error and
     * localizationParameters are ignored. Otherwise, including a null e, a new wrapper is
     * returned.
     */
    public static MtpRuntimeException createIfNeeded(Throwable e, final MtpCoreError error, final Object... localizationParameters) {
        // The wrapper is always built first, then discarded if the instanceof check below
        // succeeds.
        MtpRuntimeException exception = new MtpCoreRuntimeException(e, error, localizationParameters);
        if (e instanceof MtpRuntimeException) {
            exception = (MtpRuntimeException) e;
        }

        return exception;
    }

    /**
     * For an MtpRuntimeException, the errors payload becomes its message, localized from its own
     * code and parameters. For any other exception the payload is null. In both cases e becomes
     * the cause.
     */
    public static MtpRuntimeException createWithErrors(Exception e, final MtpCoreError error, final Object... localizationParameters) {
        String errorString = null;
        if (e instanceof MtpRuntimeException) {
            MtpRuntimeException exception = (MtpRuntimeException)e;
            errorString = MtpI18n.getInstance().getString(exception.getProgrammaticErrorCode(), exception.getLocalizationParameters());
            exception.getErrors();
        }
        // errorString is a String, so this resolves to the constructor taking a cause, an errors
        // object and an MtpCoreError.
        return new MtpCoreRuntimeException(e, errorString, error, localizationParameters);
    }
}

/*
 * A base strategy whose status and programmatic code come from a single MtpCoreError.
 * getErrorDetails assembles ErrorDetails from four hooks that subclasses may override, most often
 * getErrors.
 */
package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.core.model.exception.MtpCoreError;

import org.springframework.http.HttpStatus;

public class DefaultErrorStrategy<T extends Throwable> implements ErrorStrategy<T> {
    private MtpCoreError code;

    /**
     * Used when no code is given; it falls back to the internal-server-error entry.
     */
    public DefaultErrorStrategy() {
        this.code = MtpCoreError.HTTP_INTERNAL_SERVER_ERROR;
    }

    public DefaultErrorStrategy(MtpCoreError code) {
        this.code = code;
    }

    @Override
    public ErrorDetails getErrorDetails(T error) {
        return new ErrorDetails(
                getHttpStatus(error),
                getErrors(error),
                getProgrammaticErrorCode(error),
                getLocalizationParameters(error));
    }

    /**
     * When this stays null, ErrorDetailsBuilder fills errors with the root cause message instead.
     */
    @Override
    public Object getErrors(T error) {
        // No list of errors (list of field errors, etc) by default
        return null;
    }

    @Override
    public String getProgrammaticErrorCode(T error) {
        return code.getProgrammaticErrorCode();
    }

    @Override
    public HttpStatus getHttpStatus(T error) {
        return code.getHttpStatus();
    }

    @Override
    public Object[] getLocalizationParameters(T error) {
        return new Object[]{};
    }

    @Override
    public String toString() {
        // ErrorStrategyProxy prints this simple class name in its debug log line.
        return this.getClass().getSimpleName();
    }
}

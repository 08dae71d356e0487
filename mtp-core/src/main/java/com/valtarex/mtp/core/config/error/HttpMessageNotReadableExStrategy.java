/*
 * Maps unreadable request bodies to HTTP_MESSAGE_UNREADABLE and uses the exception message as the
 * errors value.
 */
package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.core.model.exception.MtpCoreError;

import org.springframework.http.converter.HttpMessageNotReadableException;

public class HttpMessageNotReadableExStrategy extends DefaultErrorStrategy<HttpMessageNotReadableException> {

    public HttpMessageNotReadableExStrategy() {
        super(MtpCoreError.HTTP_MESSAGE_UNREADABLE);
    }

    /**
     * A null message leaves errors null, so the builder uses the root cause message instead.
     */
    @Override
    public Object getErrors(HttpMessageNotReadableException error) {
        return error.getMessage();
    }

}

/*
 * Maps unsupported request media types to HTTP_MEDIA_TYPE_NOT_SUPPORTED and uses the exception
 * message as the errors value.
 */
package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.core.model.exception.MtpCoreError;

import org.springframework.web.HttpMediaTypeNotSupportedException;

public class HttpMediaTypeNotSupportedExStrategy extends DefaultErrorStrategy<HttpMediaTypeNotSupportedException> {

    public HttpMediaTypeNotSupportedExStrategy() {
        super(MtpCoreError.HTTP_MEDIA_TYPE_NOT_SUPPORTED);
    }


    /**
     * A null message leaves errors null, so the builder uses the root cause message instead.
     */
    @Override
    public Object getErrors(HttpMediaTypeNotSupportedException error) {
        return error.getMessage();
    }

}

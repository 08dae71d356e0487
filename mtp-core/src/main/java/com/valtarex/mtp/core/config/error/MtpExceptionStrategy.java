/*
 * Error strategy for the platform's own runtime exceptions: HTTP status, localization parameters,
 * programmatic error code and error details are all read from the exception itself instead of
 * being computed by the strategy.
 */
package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;

import org.springframework.http.HttpStatus;

public class MtpExceptionStrategy<T extends MtpRuntimeException>
                extends DefaultErrorStrategy<T> {

    @Override
    public HttpStatus getHttpStatus(MtpRuntimeException error) {
        return error.getHttpStatus();
    }

    @Override
    public Object[] getLocalizationParameters(MtpRuntimeException error) {
        return error.getLocalizationParameters();
    }

    @Override
    public String getProgrammaticErrorCode(MtpRuntimeException error) {
        return error.getProgrammaticErrorCode();
    }

    @Override
    public Object getErrors(MtpRuntimeException error) {
        return error.getErrors();
    }

}

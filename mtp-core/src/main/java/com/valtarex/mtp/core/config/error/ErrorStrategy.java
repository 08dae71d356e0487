package com.valtarex.mtp.core.config.error;

import org.springframework.http.HttpStatus;

/**
 * The contract for turning one exception type into ErrorDetails: status, programmatic code, an
 * optional errors value and message parameters.
 */
public interface ErrorStrategy<T extends Throwable> {

    ErrorDetails getErrorDetails(T error);

    Object getErrors(T error);

    String getProgrammaticErrorCode(T error);

    HttpStatus getHttpStatus(T error);

    Object[] getLocalizationParameters(T error);
}

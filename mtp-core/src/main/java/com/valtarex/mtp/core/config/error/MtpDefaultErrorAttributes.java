/*
 * Reshapes Spring Boot's default error response. It starts from the standard attribute map, swaps
 * the timestamp for a UTC datetime string and drops the path. ErrorDetailsBuilder then decides the
 * final status, localized error name, message code, message and optional error list from the
 * original status and the thrown error. The chosen status is also written back to the request.
 */
package com.valtarex.mtp.core.config.error;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.DefaultErrorAttributes;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;

@Component
public class MtpDefaultErrorAttributes extends DefaultErrorAttributes {

    private static final Logger LOGGER = LoggerFactory.getLogger(MtpDefaultErrorAttributes.class);

    @Autowired
    private ErrorDetailsBuilder builder;

    @Override
    public Map<String, Object> getErrorAttributes(RequestAttributes requestAttributes, boolean includeStackTrace) {
        Map<String, Object> errorAttributes = super.getErrorAttributes(requestAttributes, includeStackTrace);

        Throwable error = getError(requestAttributes);
        // Logs the map as the parent produced it, before any key is removed or replaced.
        LOGGER.error("Error: {} ", errorAttributes);
        if (!includeStackTrace) {
            // Remove the stackTrace from map
            errorAttributes.remove("exception");
        }
        addDateTime(errorAttributes);
        removePath(errorAttributes);
        ErrorDetails errorDetails = builder.getErrorDetails((Integer) errorAttributes.get("status"), error);
        errorAttributes.put("status", errorDetails.getStatus());
        errorAttributes.put("error", errorDetails.getLocalizedErrorStatus());
        // Scope 0 is the request scope; overwriting the servlet error status attribute means
        // anything reading it later in the request sees the builder's status instead of the
        // original one.
        requestAttributes.setAttribute("javax.servlet.error.status_code", errorDetails.getStatus(), 0);
        errorAttributes.put("mtpError", errorDetails.getMessageCode());
        errorAttributes.put("message", errorDetails.getLocalizedMessage());
        if (errorDetails.getErrors() != null) {
            errorAttributes.put("errors", errorDetails.getErrors());
        }
        return errorAttributes;
    }

    private void removePath(Map<String, Object> errorAttributes) {
        errorAttributes.remove("path");
    }

    private void addDateTime(Map<String, Object> errorAttributes) {
        // The parent's timestamp is removed so it never appears next to datetime; when it is
        // absent, the current time is used.
        Date timestamp = (Date) errorAttributes.remove("timestamp");
        if (timestamp == null) {
            timestamp = new Date();
        }
        errorAttributes.put("datetime", builder.getUTCDateTimeAsString(timestamp));
    }

}

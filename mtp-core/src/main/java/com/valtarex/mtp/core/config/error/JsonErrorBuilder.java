package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JsonErrorBuilder {

    @Autowired
    private ErrorDetailsBuilder builder;

    /**
     * Always produces a body. With no matching strategy, the status falls back to 500.
     */
    public JsonNode build(Throwable e) {
        ObjectNode error = JsonUtil.createObjectNode();
        // The time when the body is built, in UTC, not when the exception was raised.
        error.set(ErrorConstants.DATE_TIME_ATTB, new TextNode(getUTCDateTimeAsString(new Date())));

        //Set default status
        Integer defaultStatus = MtpCoreError.HTTP_INTERNAL_SERVER_ERROR.getHttpStatus().value();

        // Try to obtain an specific error details for the exception
        ErrorDetails errorDetails = builder.getErrorDetails(defaultStatus, e);

        // Status code integer
        error.set(ErrorConstants.STATUS_ATTB, new IntNode(errorDetails.getStatus()));
        // Status code phrase in plain text
        error.set(ErrorConstants.ERROR_ATTB, new TextNode(errorDetails.getLocalizedErrorStatus()));
        // Exception message, i18n resolved
        error.set(ErrorConstants.MESSAGE_ATTB, new TextNode(errorDetails.getLocalizedMessage()));
        // MTP2 Programmatic Error Code Name
        error.set(ErrorConstants.MTP_ERROR_ATTB, new TextNode(errorDetails.getMessageCode()));

        // Additional optional information about the error that caused the exception
        // Not to be localized to anything -- is a data structure itself
        if (errorDetails.getErrors() != null) {
            // Could be an object_node or an array_node
            error.set(ErrorConstants.OBJ_ERRORS_ATTB, JsonUtil.toJsonNode(errorDetails.getErrors()));
        }

        return error;
    }

    public long getUTCDateTimeAsLong(String time) {
        return builder.getUTCDateTimeAsLong(time);
    }

    public String getUTCDateTimeAsString(Date time) {
        return builder.getUTCDateTimeAsString(time);
    }
}

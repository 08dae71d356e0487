package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Date;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class ErrorDetailsBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorDetailsBuilder.class);

    @Autowired
    private MtpI18n i18n;

    @Autowired
    ExceptionMapping defaultExceptionMapping;

    /**
     * Status precedence: the strategy's HttpStatus, then defaultStatus, then 500 when neither maps
     * to a valid HttpStatus.
     */
    public ErrorDetails getErrorDetails(Integer defaultStatus, Throwable e) {

        ErrorDetails errorDetails = new ErrorDetails();

        if (e != null) {
            ErrorStrategyProxy strategy = defaultExceptionMapping.resolveStrategy(e);
            if (strategy != null) {
                errorDetails = strategy.getErrorDetails();
            }
            // Adds the root cause message, for example {"root_exception":"IllegalStateException:
            // boom"}, only when the strategy supplied no errors.
            if (errorDetails.getErrors() == null) {
                errorDetails.setErrors(JsonUtil.createObjectNode().set("root_exception", TextNode.valueOf(ExceptionUtils.getRootCauseMessage(e))));
            }
        }

    	Integer status = defaultStatus;

    	// Strategy has an assigned status code. Use that
        if (errorDetails.getHttpStatus() != null) {
        	status = errorDetails.getHttpStatus().value();
        }
        
        String statusErrorCode = null;
        try {
        	// Check if there is an MtpCore error that relates to the assigned status
        	MtpCoreError httpErrorCode = MtpCoreError.valueOfHttpStatus(status);
        	if (httpErrorCode != null) {
        		statusErrorCode = httpErrorCode.getProgrammaticErrorCode();
        	} else {
        		// If no MtpCoreError e.g. MtpCoreError.HTTP_BAD_REQUEST
        		// was found related to the status code then generate a default from
        		// the HttpStatus reason phrase
        		statusErrorCode = HttpStatus.valueOf(status).getReasonPhrase();  
        	}
        } catch (Exception ex) {
        	// The status value does not relate to any HttpStatus
        	LOGGER.debug("Status was not a valid value, default to 500", ex);
        	status = MtpCoreError.HTTP_INTERNAL_SERVER_ERROR.getHttpStatus().value();
        	statusErrorCode = MtpCoreError.HTTP_INTERNAL_SERVER_ERROR.getProgrammaticErrorCode();
        }
        
        errorDetails.setStatus(status);
        
        String localizedErrorStatus = i18n.getString(statusErrorCode);
        errorDetails.setLocalizedErrorStatus(localizedErrorStatus);

        // Default error code, to the status error code
        String messageCode = statusErrorCode;
        String localizedMessage = localizedErrorStatus;
        
        // However, if there was an error code set in the error details
        if (errorDetails.getProgrammaticErrorCode() != null) {
        	// This has precedence over the status error code
        	messageCode = errorDetails.getProgrammaticErrorCode();
            localizedMessage = i18n.getString(
                    messageCode,
                    errorDetails.getLocalizationParameters(),
                    localizedErrorStatus);
        } 
        
        errorDetails.setMessageCode(messageCode);
        errorDetails.setLocalizedMessage(localizedMessage);

        return errorDetails;
    }

    public String getUTCDateTimeAsString(Date time) {
        DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
        return fmt.print(time.getTime());
    }

    /**
     * Reverse of getUTCDateTimeAsString. Malformed text makes parseMillis throw
     * IllegalArgumentException.
     */
    public long getUTCDateTimeAsLong(String time) {
        DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
        return fmt.parseMillis(time);
    }

}

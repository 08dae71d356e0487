/*
 * Carries one error's data in two groups. The constructor fields (HTTP status, errors,
 * programmatic code, localization parameters) come from an ErrorStrategy. The setter fields
 * (numeric status, localized status text, message code, localized message) are filled in
 * afterwards by ErrorDetailsBuilder. Of the first group, only errors can be replaced later.
 */
package com.valtarex.mtp.core.config.error;

import org.springframework.http.HttpStatus;

public class ErrorDetails {

    /**
     * Null means no strategy chose a status, so the builder falls back to its default status.
     */
    private HttpStatus httpStatus = null;
    private String programmaticErrorCode;
    private Object errors;
    private Object[] localizationParameters;
    
    /**
     * The final numeric status; it is set even when httpStatus is null, from the builder's
     * default.
     */
    private Integer status = null;
    private String localizedErrorStatus = null;
    
    private String messageCode = null;
    private String localizedMessage = null;

    /**
     * Leaves all fields null; the builder starts from this when no strategy matches.
     */
    public ErrorDetails() {
        this.httpStatus = null;
        // An object, not necessarily a list
        this.errors = null;
        this.programmaticErrorCode = null;
        this.localizationParameters = null;
    }

    /**
     * ErrorDetailsBuilder passes localizationParameters to the message lookup for
     * programmaticErrorCode.
     */
    public ErrorDetails(HttpStatus httpStatus, Object errors, String programmaticErrorCode, Object[] localizationParameters) {
        this.httpStatus = httpStatus;
        // An object, not necessarily a list
        this.errors = errors;
        this.programmaticErrorCode = programmaticErrorCode;
        this.localizationParameters = localizationParameters;
    }

    /* Utility attributes */
    
    public String getLocalizedErrorStatus() {
        return localizedErrorStatus;
    }

    public void setLocalizedErrorStatus(String localizedErrorStatus) {
        this.localizedErrorStatus = localizedErrorStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }

    public void setLocalizedMessage(String localizedMessage) {
        this.localizedMessage = localizedMessage;
    }
    
    /* Original attributes */

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public String getProgrammaticErrorCode() {
        return programmaticErrorCode;
    }

    public Object getErrors() {
        return errors;
    }

    public Object[] getLocalizationParameters() {
        return localizationParameters;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

}

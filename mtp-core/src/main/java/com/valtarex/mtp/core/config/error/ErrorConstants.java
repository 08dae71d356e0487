/*
 * Attribute names used when building error responses, plus the servlet request attribute key for
 * the error status code. JsonErrorBuilder writes the status, error, message, mtpError, datetime
 * and errors keys from here.
 */
package com.valtarex.mtp.core.config.error;

public class ErrorConstants {

    public static final String EXCEPTION_ATTB = "exception";
    public static final String MTP_ERROR_ATTB = "mtpError";

    public static final String MESSAGE_ATTB = "message";

    public static final String JAVAX_SERVLET_ERROR_STATUS_CODE = "javax.servlet.error.status_code";

    public static final String ERROR_ATTB = "error";

    public static final String OBJ_ERRORS_ATTB = "errors";

    public static final String STATUS_ATTB = "status";

    public static final String DATE_TIME_ATTB = "datetime";
    public static final String TIMESTAMP_ATTB = "timestamp";

    public static final String PATH_ATTB = "path";

    /**
     * Protected, so the class cannot be instantiated outside its package or subclasses.
     */
    protected ErrorConstants() {
        //Hidden constructor
    }
}

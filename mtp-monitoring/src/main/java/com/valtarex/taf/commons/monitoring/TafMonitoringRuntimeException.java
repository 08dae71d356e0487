package com.valtarex.taf.commons.monitoring;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;

import org.springframework.http.HttpStatus;

public class TafMonitoringRuntimeException extends MtpRuntimeException {

  /**
   * The handlers branch only on these codes: ENGINE_NOT_RESPONDING leads to a retry, and FAILURE
   * gives up on the request.
   */
  public enum MonitoringErrorCode {ENGINE_NOT_RESPONDING, FAILURE};

  private static final long serialVersionUID = 36875861293316643L;
  /**
   * Both fields are transient, so they are lost on serialization and read back as null.
   */
  final transient MonitoringErrorCode monitoringErrorCode;
  final transient String monitoringErrorText;

  public TafMonitoringRuntimeException(HttpStatus httpStatus,
      MonitoringErrorCode monitoringErrorCode, String monitoringErrorText,
      String programmaticErrorCode, Object... localizationParameters) {
    // The cause passed to the parent is always null.
    super(null, httpStatus, programmaticErrorCode, localizationParameters);
    this.monitoringErrorCode = monitoringErrorCode;
    this.monitoringErrorText = monitoringErrorText;
  }

  /**
   * Return the error code that led to this exception being thrown
   * 
   * @return the error code
   */
  public MonitoringErrorCode getMonitoringErrorCode() {
    return monitoringErrorCode;
  }

  /**
   * Return the error code text
   * 
   * @return the error code text
   */
  public String getMonitoringErrorText() {
    return monitoringErrorText;
  }


}

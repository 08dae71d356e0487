/*
 * Wraps a licensing Message as an MtpRuntimeException by passing on its key and localization
 * parameters together with an HTTP status. Constructors without a status use BAD_REQUEST, and
 * those without a cause pass null.
 */
package com.valtarex.mtp.core.module.licensing.exception;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.licensing.util.MessageUtil.Message;

import org.springframework.http.HttpStatus;

public class LicensingMtpRuntimeException extends MtpRuntimeException {

  private static final long serialVersionUID = -8275022229417088078L;

  public LicensingMtpRuntimeException(Throwable cause, Message message) {
    this(cause, message, HttpStatus.BAD_REQUEST);
  }

  public LicensingMtpRuntimeException(Message message) {
    this(null, message);
  }

  public LicensingMtpRuntimeException(Throwable cause, Message message, HttpStatus httpStatus) {
    // The message must not be null, because its key and parameters are read here.
    super(cause, httpStatus, message.getKey(), message.getLocalizationParameters());
  }

  public LicensingMtpRuntimeException(Message message, HttpStatus httpStatus) {
    this(null, message, httpStatus);
  }
}

/*
 * Checks how MtpCoreRuntimeException derives its programmatic error code, HTTP status and
 * localization parameters from the constructor used. An MtpCoreError supplies both the code and
 * the status, a message supplies the code and parameters while the caller supplies the status, and
 * a missing error or message falls back to HTTP_INTERNAL_SERVER_ERROR.
 */
package com.valtarex.mtp.core.model.exception;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valtarex.mtp.util.MessageUtil;

import org.junit.Test;
import org.springframework.http.HttpStatus;

public class MtpCoreRuntimeExceptionTest {

    @Test
    public void anErrorGivesItsKeyAndStatus() {
        // The trailing arguments become the localization parameters, here the single value users.
        MtpCoreRuntimeException e = new MtpCoreRuntimeException(MtpCoreError.DATABASE_DUPLICATE_KEY, "users");

        assertEquals("mtp.core.error.database.duplicate.key", e.getProgrammaticErrorCode());
        // DATABASE_DUPLICATE_KEY carries 400 as its status.
        assertEquals(HttpStatus.BAD_REQUEST, e.getHttpStatus());
        assertArrayEquals(new Object[] {"users"}, e.getLocalizationParameters());
    }

    @Test
    public void aMessageKeepsTheStatusItIsGiven() {
        // The message from MessageUtil brings its own key and Device as its parameter; the status
        // comes from the first argument alone.
        MtpCoreRuntimeException e = new MtpCoreRuntimeException(HttpStatus.NOT_FOUND,
                MessageUtil.mtpCoreErrorServiceDefinitionNotFoundForModelType("Device"));

        assertEquals("mtp.core.error.service.definition.not.found.for.model.type", e.getProgrammaticErrorCode());
        assertEquals(HttpStatus.NOT_FOUND, e.getHttpStatus());
        assertArrayEquals(new Object[] {"Device"}, e.getLocalizationParameters());
    }

    @Test
    public void noMessageOrErrorFallsBackToTheInternalError() {
        // A null message still yields the internal-error code, but the given 502 is kept and the
        // parameters are null rather than an empty array.
        MtpCoreRuntimeException noMessage = new MtpCoreRuntimeException(HttpStatus.BAD_GATEWAY, null);
        assertEquals(MtpCoreError.HTTP_INTERNAL_SERVER_ERROR.getProgrammaticErrorCode(), noMessage.getProgrammaticErrorCode());
        assertEquals(HttpStatus.BAD_GATEWAY, noMessage.getHttpStatus());
        assertNull(noMessage.getLocalizationParameters());

        // The cast selects the error constructor for null; the status then comes from
        // HTTP_INTERNAL_SERVER_ERROR.
        MtpCoreRuntimeException noError = new MtpCoreRuntimeException((MtpCoreError) null);
        assertEquals(MtpCoreError.HTTP_INTERNAL_SERVER_ERROR.getHttpStatus(), noError.getHttpStatus());
        // An exception that already is an MtpCoreRuntimeException is returned as the same
        // instance, not wrapped with DATABASE_ERROR.
        assertSame(noMessage, MtpCoreRuntimeException.createIfNeeded(noMessage, MtpCoreError.DATABASE_ERROR));
    }
}

/*
 * Maps bean-validation failures to SYSTEM_CONSTRAINT_VIOLATION. Each violation appears in the
 * error details as a property path mapped to its message.
 */
package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.core.model.exception.MtpCoreError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

public class ConstraintViolationExceptionStrategy extends DefaultErrorStrategy<ConstraintViolationException> {

    public ConstraintViolationExceptionStrategy() {
        super(MtpCoreError.SYSTEM_CONSTRAINT_VIOLATION);
    }


    @Override
    public Map<String, Object> getErrors(ConstraintViolationException error) {
        Set<ConstraintViolation<?>> violations = error.getConstraintViolations();
        Map<String, Object> mapViolationsErrors = new HashMap<>();
        // Two violations on the same path keep only one message, whichever the set's iteration
        // visits last. An empty violation set gives an empty but non-null map.
        for (ConstraintViolation<?> v : violations) {
            mapViolationsErrors.put(v.getPropertyPath().toString(), v.getMessage());
        }
        return mapViolationsErrors;
    }

}

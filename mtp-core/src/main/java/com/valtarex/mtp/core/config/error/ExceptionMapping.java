/*
 * Finds the error strategy for an exception, or null when none applies.
 */
package com.valtarex.mtp.core.config.error;

public interface ExceptionMapping {

    ErrorStrategyProxy resolveStrategy(Throwable exception);
}

/*
 * Pairs a strategy with the exception it matched, so callers can build ErrorDetails without
 * knowing the exception's type. A null strategy yields null details.
 */
package com.valtarex.mtp.core.config.error;

public class ErrorStrategyProxy {

    private ErrorStrategy<Throwable> strategy;

    private Throwable error;

    public ErrorStrategyProxy(ErrorStrategy<Throwable> strategy, Throwable error) {
        this.strategy = strategy;
        this.error = error;
    }

    public ErrorDetails getErrorDetails() {
        return (strategy == null) ? null : strategy.getErrorDetails(error);
    }

    @Override
    public String toString() {
        return "ErrorStrategyProxy [ error=" + error + ", strategy=" + strategy + "]";
    }

}

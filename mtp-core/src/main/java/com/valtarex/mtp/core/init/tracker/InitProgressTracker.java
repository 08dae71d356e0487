/*
 * Keeps one process-wide tracker for initialization progress whose error code is
 * SYSTEM_INITIALIZING; all counting is inherited from Tracker.
 */
package com.valtarex.mtp.core.init.tracker;

import com.valtarex.mtp.core.model.exception.MtpCoreError;

public class InitProgressTracker extends Tracker {

    private static InitProgressTracker singleton = new InitProgressTracker();

    /**
     * Resetting the shared instance restarts the counters for every caller that already holds it.
     */
    public static InitProgressTracker getInstance(int total) {
        singleton.reset(total);
        return singleton;
    }

    public static InitProgressTracker getInstance() {
        return singleton;
    }

    @Override
    public MtpCoreError getMtpCoreError() {
        return MtpCoreError.SYSTEM_INITIALIZING;
    }
}

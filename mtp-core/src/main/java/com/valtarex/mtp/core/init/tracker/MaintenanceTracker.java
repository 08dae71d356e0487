/*
 * Keeps one process-wide tracker for maintenance progress whose error code is SYSTEM_UNAVAILABLE,
 * with counting inherited from Tracker.
 */
package com.valtarex.mtp.core.init.tracker;

import com.valtarex.mtp.core.model.exception.MtpCoreError;

public class MaintenanceTracker extends Tracker {

    private static MaintenanceTracker singleton = new MaintenanceTracker();

    /**
     * The singleton is created once, eagerly, so this reset zeroes done and clears the step for
     * every holder.
     */
    public static MaintenanceTracker getInstance(int total) {
        singleton.reset(total);
        return singleton;
    }

    public static MaintenanceTracker getInstance() {
        return singleton;
    }

    @Override
    public MtpCoreError getMtpCoreError() {
        return MtpCoreError.SYSTEM_UNAVAILABLE;
    }
}

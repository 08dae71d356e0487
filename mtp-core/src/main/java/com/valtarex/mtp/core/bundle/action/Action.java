/*
 * Names the plugin lifecycle operations run across all nodes, each carrying the MtpCoreError
 * reported when it fails; the three stop variants share PLUGIN_STOP_ALLNODES_FAILED.
 */
package com.valtarex.mtp.core.bundle.action;

import com.valtarex.mtp.core.model.exception.MtpCoreError;

public enum Action {
    PLUGIN_START(MtpCoreError.PLUGIN_START_ALLNODES_FAILED),
    PLUGIN_STOP(MtpCoreError.PLUGIN_STOP_ALLNODES_FAILED),
    PLUGIN_STOP_AND_UNLOAD(MtpCoreError.PLUGIN_STOP_ALLNODES_FAILED),
    PLUGIN_STOP_UNLOAD_FORCE(MtpCoreError.PLUGIN_STOP_ALLNODES_FAILED);

    private MtpCoreError error;

    Action(MtpCoreError error) {
        this.error = error;
    }

    public MtpCoreError getError() {
        return this.error;
    }
}

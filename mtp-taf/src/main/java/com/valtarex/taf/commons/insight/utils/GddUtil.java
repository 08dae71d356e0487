/*
 * Converts between event and alarm programmatic names by swapping the evt_ and alm_ markers.
 */
package com.valtarex.taf.commons.insight.utils;

public abstract class GddUtil {

    private static final String ALM_PREFIX = "alm_";
    private static final String EVT_PREFIX = "evt_";

    public static String getAlarmProgrammaticNameByEventProgrammaticName(String eventProgrammaticName) {
        // String.replace swaps every occurrence, not only a leading one, so evt_a_evt_b becomes
        // alm_a_alm_b; a name without the marker comes back unchanged.
        return eventProgrammaticName.replace(EVT_PREFIX, ALM_PREFIX);
    }

    public static String getEventProgrammaticNameByAlarmProgrammaticName(String eventProgrammaticName) {
        return eventProgrammaticName.replace(ALM_PREFIX, EVT_PREFIX);
    }
}

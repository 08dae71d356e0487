/*
 * Holds the attribute names and result status strings used by the action execution module.
 */
package com.valtarex.mtp.core.module.actions.util;

import java.util.Arrays;
import java.util.List;

/**
 * Constant references for the action execution module
 *
 */
public class ActionExecutionConstants {

    /**
     * Hidden private constructor
     */
    private ActionExecutionConstants() {
        // nothing to do
    }

    public static final String ATTR_CONTEXT = "context";

    public static final String ATTR_RESULT_STATUS = "status";

    public static final String ATTR_ACTIONS_STATUS = "actionsstatus";

    public static final String ATTR_EXCEPTION = "exception";

    public static final String RESULT_SUCCESS = "success";

    public static final String RESULT_FAIL = "fail";

    public static final String RESULT_ACTION_NOT_FOUND = "notFound";

    public static final String RESULT_CANNOT_EXECUTE = "cannotExecute";

    public static final String RESULT_SKIP_EXECUTE = "skipped";

    /**
     * Skipped is listed next to success, so a check against this list treats a skipped action as
     * successful.
     */
    public static final List<String> SUCCESS_STATUS_LIST =
        Arrays.asList(RESULT_SUCCESS, RESULT_SKIP_EXECUTE);

    public static final String ACTION_CANCELED_TOPIC_NAME = "action-canceled";
}

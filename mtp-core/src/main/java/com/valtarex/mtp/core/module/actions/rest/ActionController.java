package com.valtarex.mtp.core.module.actions.rest;

import com.valtarex.mtp.core.module.actions.execution.QueueActionExecutor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller end-point for action operations
 */
@RestController
@RequestMapping("/api/rest/v1")
public class ActionController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActionController.class);

    /**
     * All paths here sit under /api/rest/v1 and accept POST only.
     */
    private static final String BASE_UPDATE_ACTIONS = "/actions/update";

    private static final String BASE_CLEAR_ACTIONS = "/actions/clear";

    private static final String BASE_CLEAR_ACTIONS_SET = "/actions/clearset";

    private static final String PARAM_ACTION_IDS = "actionIds";

    private static final String PARAM_ACTION_SET_IDS = "actionSetIds";

    @Autowired
    private QueueActionExecutor queueActionExecutor;

    /**
     * Update action to repeat it if needed.
     *
     * @param requestBody the request containing the action id
     */
    @RequestMapping(value = BASE_UPDATE_ACTIONS, method = RequestMethod.POST)
    public ResponseEntity<Object> updateActions(@RequestBody JsonNode requestBody) {
        // The whole request body is logged at info level. A missing actionId is passed on as empty
        // text.
        LOGGER.info("Update action, request plain/text {}", requestBody.toString());

        // Update the action
        // Pass real simple object
        queueActionExecutor.update(requestBody.path("actionId").asText());

        // return 200
        return null;
    }

    /**
     * Remove persistent actions.
     *
     * @param requestBody the request containing the action ids to be removed
     */
    @RequestMapping(value = BASE_CLEAR_ACTIONS, method = RequestMethod.POST)
    public ResponseEntity<Object> clearActions(@RequestBody JsonNode requestBody) {
        // actionIds must be a JSON array. A missing field or any other type fails the cast before
        // anything is cleared.
        LOGGER.info("Clear persisted actions, request plain/text {}", requestBody.toString());

        // remove the persisted actions
        final ArrayNode actionIds = (ArrayNode) requestBody.path(PARAM_ACTION_IDS);
        queueActionExecutor.clearPersisted(actionIds);

        // return 200
        return null;
    }

    /**
     * Remove persistent actions.
     *
     * @param requestBody the request containing the action set ids and the action ids to be removed
     */
    @RequestMapping(value = BASE_CLEAR_ACTIONS_SET, method = RequestMethod.POST)
    public ResponseEntity<Object> clearActionsSet(@RequestBody JsonNode requestBody) {
        LOGGER.info("Clear persisted actions, request plain/text {}", requestBody.toString());

        // remove the persisted action set
        final ArrayNode actionSetIds = (ArrayNode) requestBody.path(PARAM_ACTION_SET_IDS);
        // Both actionSetIds and actionIds must be arrays, or the cast fails before anything is
        // cleared.
        final ArrayNode actionIds = (ArrayNode) requestBody.path(PARAM_ACTION_IDS);

        // Returning null from these handlers yields 200 with an empty body.
        queueActionExecutor.clearPersistedSet(actionSetIds, actionIds);

        // return 200
        return null;
    }

}

/*
 * Builds small JSON status responses and the string ids that key an action run on a given context,
 * optionally made unique with a random suffix.
 */
package com.valtarex.mtp.core.module.actions.util;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class ActionUtil {

    private ActionUtil() {}

    public static ObjectNode createResponse(String actionId, String status) {

        ObjectNode response = JsonUtil.createObjectNode();
        response.put("name", actionId);
        response.put("status", status);
        return response;
    }

    public static ObjectNode createResponse(String actionId, String status, JsonNode actionsstatus) {

        ObjectNode response = JsonUtil.createObjectNode();
        response.put("name", actionId);
        response.put("status", status);
        response.set("actionsstatus", actionsstatus);
        return response;
    }

    public static String createExecutionContextId(JsonNode action, JsonNode context) {

        // action must not be null; a null one fails here with NullPointerException.
        Objects.requireNonNull(action);

        if (context != null) { // Instance Action

            String contextId = "";

            if (context.has("_id")) {
                contextId = context.path("_id").asText();
            } else {
                // Without a top-level _id, the _id of each field's value is taken in field-name
                // order and joined with '+': context {"b":{"_id":"2"},"a":{"_id":"1"}} with action
                // _id "x" gives "x:1+2".
                contextId = StreamSupport
                        .stream(Spliterators.spliterator(context.fields(), context.size(), Spliterator.ORDERED), false)
                        .sorted((left, right) -> left.getKey().compareTo(right.getKey()))
                        .map(entry -> entry.getValue().get("_id")).filter(Objects::nonNull).map(id -> id.asText())
                        .collect(Collectors.joining("+"));

                if (StringUtils.isEmpty(contextId)) {
                    // When no field value carries an _id, the CRC32 of the context's JSON text is
                    // used instead, so equal contexts still map to the same id.
                    contextId = Hashing.crc32().hashString(context.toString(), StandardCharsets.UTF_8).toString();
                }
            }
            return String.join(":", action.path("_id").asText(), contextId);
        }
        // With no context the id is just the action's _id text, which is empty if the action has
        // none.
        return action.path("_id").asText();
    }
    
    public static String createUniqueExecutionContextId(JsonNode action, JsonNode context) {
    		
    		// Appends ':' and 10 random letters or digits, so two calls on the same input almost
    		// surely differ.
    		return String.join(":", createExecutionContextId(action, context), RandomStringUtils.randomAlphanumeric(10));
    }
}

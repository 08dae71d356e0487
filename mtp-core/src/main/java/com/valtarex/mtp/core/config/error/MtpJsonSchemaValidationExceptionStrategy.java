/*
 * Converts a JSON schema validation exception into a map from dotted property key to the messages
 * reported for it. Each error node is keyed by its instance pointer, or by its schema pointer when
 * the instance pointer is missing or empty. Nested errors found under reports are walked
 * recursively into the same map, so the result is flat.
 */
package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.core.model.exception.MtpJsonSchemaValidationRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MtpJsonSchemaValidationExceptionStrategy extends MtpExceptionStrategy<MtpJsonSchemaValidationRuntimeException> {

    /**
     * Matches a key whose last dot-separated segment is all digits, such as items.3; a key made
     * only of digits has no dot and does not match.
     */
    private static final Pattern LAST_SEGMENT_NUMBER = Pattern.compile(".*[.][\\d]+$");

    @Override
    public Map<String, List<String>> getErrors(MtpJsonSchemaValidationRuntimeException error) {
        JsonNode node = error.getNodeSchemaErrors();
        if (node == null) {
            return null;
        }
        Map<String, List<String>> mapViolationsErrors = new HashMap<>();
        processErrors(mapViolationsErrors, node.elements());
        return mapViolationsErrors;
    }

    private String getErrorKey(JsonNode referenceNode) {
        if (referenceNode == null) {
            return null;
        }
        JsonNode pointer = referenceNode.get("pointer");
        if (pointer == null) {
            return null;
        }
        // Example: /properties/address/properties/lines/0 becomes .address.lines/0, then
        // .address.lines.0, then address.lines.0, and the trailing array index is removed to give
        // address.lines.
        String errorKey = pointer.asText();
        errorKey = errorKey.replace("/patternProperties/", ".");
        errorKey = errorKey.replace("/properties/", ".");
        errorKey = errorKey.replace("/", ".");
        if (errorKey.startsWith(".")) {
            errorKey = errorKey.substring(1);
        }
        Matcher matcher = LAST_SEGMENT_NUMBER.matcher(errorKey);
        if (matcher.matches()) { // in case the last segment is a number, drop it
            errorKey = errorKey.substring(0, errorKey.lastIndexOf('.'));
        }
        return errorKey;
    }

    protected String determineErrorKey(JsonNode errorNode) {
        // The root instance has an empty pointer, so errors on the whole document fall back to the
        // schema pointer; if neither gives a key, the empty string groups them.
        String errorKey = getErrorKey(errorNode.get("instance"));
        if (errorKey == null || errorKey.isEmpty()) {
            errorKey = getErrorKey(errorNode.get("schema"));
        }
        if (errorKey == null) {
            errorKey = "";
        }
        return errorKey;
    }

    private String getMessage(JsonNode errorNode) {
        JsonNode messageNode = errorNode.get("message");
        if (messageNode == null) {
            return "";
        }
        String message = messageNode.asText();
        message = message.substring(0, 1).toUpperCase() + message.substring(1);
        return message;
    }

    private void processErrors(Map<String, List<String>> mapViolationsErrors, Iterator<JsonNode> iterErrors) {
        while (iterErrors.hasNext()) {
            JsonNode cur = iterErrors.next();
            String errorKey = determineErrorKey(cur);
            String message = getMessage(cur);
            // Messages for one key accumulate in encounter order, duplicates included; the HashMap
            // keeps no key order.
            List<String> listForProperty = mapViolationsErrors.get(errorKey);
            if (listForProperty == null) {
                listForProperty = new ArrayList<>();
            }
            listForProperty.add(message); // Add current starting error
            mapViolationsErrors.put(errorKey, listForProperty);
            JsonNode reportsNode = cur.get("reports");
            if (reportsNode != null) {
                // The elements of each field value under reports are handled as further error
                // nodes, with the same rules at any depth.
                Iterator<Map.Entry<String, JsonNode>> iterReports = reportsNode.fields();
                while (iterReports.hasNext()) {
                    Map.Entry<String, JsonNode> entry = iterReports.next();
                    processErrors(mapViolationsErrors, entry.getValue().elements());
                }
            }
        }
    }
}

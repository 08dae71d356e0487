/*
 * Builds a JSON document from a Spring Boot AuditEvent by copying chosen keys out of its data map:
 * a fresh random _id, the correlation id, the type, a UTC timestamp, an optional path and remote
 * address, the parsed payload and previous payload, and the principal as originId. Payloads that
 * parse to JSON arrays go through getDataNode, which wraps them in an object keyed by the event
 * path.
 */
package com.valtarex.mtp.core.config.audit;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.boot.actuate.audit.AuditEvent;
import org.springframework.context.annotation.Configuration;

/**
 * Converts AuditEvent objects to JsonNode objects
 */
@Configuration
public class AuditEventConverter {

    /**
     * Shared by every call; here it only parses payload text into trees.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public JsonNode convertToJsonNode(AuditEvent event) throws IOException {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        ObjectNode nd = nodeFactory.objectNode();
        Object corrObj = event.getData().get("correlationId");

        // A new random id on each call, so converting the same event twice yields two different
        // ids.
        nd.put("_id", UUID.randomUUID().toString());
        nd.put("correlationId", (corrObj != null) ? corrObj.toString() : "");
        nd.put("type", event.getType());

        // ISO-8601 with milliseconds, always rendered in UTC whatever the server's zone.
        DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
        nd.put("timestamp", fmt.print(event.getTimestamp().getTime()));

        Object path = event.getData().get("path");
        String stringPath = (path != null) ? path.toString() : "";
        // A missing path and an empty path are treated alike: no path field is written.
        if (!stringPath.isEmpty()) {
            nd.put("path", stringPath);
        }

        Object remoteAddr;
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Map detailsMap = (Map) event.getData().get("details");
        // With a details map, remoteAddress is always written, as an empty string if the map lacks
        // it; without one, it is read from the top-level data and written only when present.
        if (detailsMap != null) {
            remoteAddr = detailsMap.get("remoteAddress");
            nd.put("remoteAddress", (remoteAddr != null) ? remoteAddr.toString() : "");
        } else {
            remoteAddr = event.getData().get("remoteAddress");
            if (remoteAddr != null) {
                nd.put("remoteAddress", remoteAddr.toString());
            }
        }
        Object payload = event.getData().get("payload");
        if (payload != null) {
            // The payload's string form must be valid JSON, or readTree throws and the IOException
            // leaves this method.
            nd.set("data", getDataNode(stringPath, MAPPER.readTree(payload.toString())));
        }
        Object oldPayload = event.getData().get("oldPayload");
        if (oldPayload != null) {
            nd.set("oldData", getDataNode(stringPath, MAPPER.readTree(oldPayload.toString())));
        }

        // A null principal is stored as a JSON null.
        nd.put("originId", event.getPrincipal());

        return nd;
    }

    /**
     * Gives array payloads an object wrapper. For example, path "/orders" and payload [1,2] give
     * {"/orders":[1,2]}. Objects and scalars come back unchanged.
     */
    protected JsonNode getDataNode(String path, JsonNode data) {
        JsonNode returnNode = data;
        if (data.isArray()) {
            ObjectNode nd = JsonUtil.createObjectNode();
            ArrayNode arrayNode = nd.putArray(path);
            arrayNode.addAll((ArrayNode) data);
            // Finally swap
            returnNode = nd;
        }
        return returnNode;
    }

}

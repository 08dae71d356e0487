/*
 * Audit event whose data map is filled in two stages. The constructor records the correlation id
 * and the current authentication details, which are read from the thread that creates the event.
 * The first call to getData adds the schema path and the encoded new and old payloads, with the
 * schema's write-only properties stripped, and then freezes the map. The transient fields hold
 * only what that deferred step needs.
 */
package com.valtarex.mtp.core.generic.utils;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.commons.schema.MetaDataDefinitionEncoder;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.util.TaskCorrelation;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.boot.actuate.audit.AuditEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class LazyAuditEvent extends AuditEvent {

    /**
     * These inputs are used only on the first getData call; the map built there then stands in for
     * them.
     */
    private transient MetaDataDefinition metaDataDefinition;
    private transient Object source;
    private transient Object oldSource;
    private transient MetaDataDefinitionEncoder metaDataDefinitionEncoder;
    private transient SchemaValidator validator;

    /**
     * Set after the first build, so the payload work runs at most once per event.
     */
    private boolean initialized = false;
    private String path;
    private Map<String, Object> data = new HashMap<>();

    public LazyAuditEvent(String principal, String eventName, MetaDataDefinition metaDataDefinition, Object source,
            Object oldSource, MetaDataDefinitionEncoder metaDataDefinitionEncoder, SchemaValidator validator) {
        // The superclass gets an empty map; the event's data comes from the overridden getData
        // instead.
        super(principal, eventName, new HashMap<>());
        this.metaDataDefinition = metaDataDefinition;
        this.source = source;
        this.oldSource = oldSource;
        this.metaDataDefinitionEncoder = metaDataDefinitionEncoder;
        this.validator = validator;

        // Recorded now rather than later because it belongs to the thread creating the event,
        // while getData may be called elsewhere.
        data.put("correlationId", TaskCorrelation.getId());
        populateAuthenticationDetails(data);

        if (metaDataDefinition != null) {
            // Stays null when there is no definition.
            this.path = metaDataDefinition.getPath();
        }
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public Map<String, Object> getData() {
        if (!initialized) {
            initialize(data);
            // Wrapped after filling, so callers can read the data but never change it.
            data = Collections.unmodifiableMap(data);
            initialized = true;
        }
        return data;
    }

    private void initialize(Map<String, Object> data) {
        adjustPayload(metaDataDefinition, source, oldSource, data);
    }

    private void adjustPayload(MetaDataDefinition metaDataDefinition, Object source,
            Object oldSource, Map<String, Object> data) {
        // With a definition, "path" is always set and each payload is filtered by the schema.
        // Without one, only the raw source text is encoded and no "path" key is written. Keys set
        // here replace any authentication entries with the same name.
        if (metaDataDefinition != null) {
            data.put("path", metaDataDefinition.getPath());
            if (source != null) {
                data.put("payload", metaDataDefinitionEncoder
                        .encode(extractWriteOnlyFields(metaDataDefinition, source).toString()));
            }
            if (oldSource != null) {
                data.put("oldPayload", metaDataDefinitionEncoder
                        .encode(extractWriteOnlyFields(metaDataDefinition, oldSource).toString()));
            }
        } else if (source != null) {
            data.put("payload", metaDataDefinitionEncoder.encode(source.toString()));
        }

    }

    /**
     * Strips fields only when the merged schema has a non-empty "_writeOnlyProperties" and the
     * source is an ObjectNode or an ArrayNode. Any other source, such as a String, comes back
     * unchanged. The listed names only decide whether stripping happens; which fields go is left
     * to the validator and the merged schema.
     */
    private Object extractWriteOnlyFields(MetaDataDefinition metaDataDefinition, Object source) {
        Object modifiedNode;
        JsonNode writeOnlyProps = metaDataDefinition.getMergedSchema().get("_writeOnlyProperties");
        if (writeOnlyProps != null) {
            List<String> writeOnlyList = new ArrayList<>();
            Iterator<JsonNode> it = writeOnlyProps.elements();
            while (it.hasNext()) {
                writeOnlyList.add(it.next().textValue());
            }
            if (source instanceof ArrayNode && !writeOnlyList.isEmpty()) {
                ArrayNode array = (ArrayNode) source;
                ArrayNode modifiedArray = JsonUtil.createArrayNode();
                for (JsonNode jsonNode : array) {
                    // Each array element must be an object; any other element makes the cast
                    // throw.
                    modifiedArray.add(removeWriteOnlyPropertiesFromNode(metaDataDefinition,(ObjectNode) jsonNode));
                }
                modifiedNode = modifiedArray;
            } else if (source instanceof ObjectNode && !writeOnlyList.isEmpty()) {
                modifiedNode =  removeWriteOnlyPropertiesFromNode(metaDataDefinition,(ObjectNode)source);
            } else {
                modifiedNode = source;
            }
        } else {
            modifiedNode = source;
        }
        return modifiedNode;
    }

    private ObjectNode removeWriteOnlyPropertiesFromNode(MetaDataDefinition metaDataDefinition,ObjectNode source) {
        // The copy keeps the caller's node intact while its audit view loses the write-only
        // fields.
        ObjectNode modifiedNode = source.deepCopy();
        validator.removeWriteOnlyProperties(metaDataDefinition.getMergedSchema(), modifiedNode);
        return modifiedNode;
    }

    /**
     * Web details add the remote address and session id. Map details are copied whole, after the
     * correlation id, so a "correlationId" key in them replaces the one recorded earlier. Any
     * other kind of details adds nothing.
     */
    private void populateAuthenticationDetails(Map<String, Object> data) {
        Object authenticationDetails = getAuthenticationDetails();
        if (authenticationDetails instanceof WebAuthenticationDetails) {
            WebAuthenticationDetails details = (WebAuthenticationDetails) authenticationDetails;
            data.put("remoteAddress", details.getRemoteAddress());
            data.put("sessionId", details.getSessionId());
        } else if (authenticationDetails instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) authenticationDetails;
            data.putAll(map);
        }
    }

    private Object getAuthenticationDetails() {
        SecurityContext ctx = SecurityContextHolder.getContext();
        // No context or no authentication gives null, which leaves the data without authentication
        // entries.
        Authentication authentication = ctx != null ? ctx.getAuthentication() : null;
        return authentication != null ? authentication.getDetails() : null;
    }

}

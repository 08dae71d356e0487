package com.valtarex.mtp.core.generic.data.repository.support;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Support of the generic repositories and services: named projections, decryption of the
 * encryptable properties and the payload of the after-query event.
 */
@Component
public class RepositorySupport {

    private static final RepositorySupport DEFAULT = new RepositorySupport();

    /**
     * The instance used where there is no application context or no RepositorySupport bean.
     */
    public static RepositorySupport getDefault() {
        return DEFAULT;
    }

    /**
     * Adds the property names of the named projection of the filter (modelConfiguration.projections
     * of the definition) to the property names of the filter, and keeps the write-only properties
     * of the definition out of them. An unknown projection name fails with
     * SERVICE_UNABLE_TO_PROCESS_PROJECTIONS; a null filter is left as it is.
     */
    public void adjustPropertyNames(MetaDataDefinition metaDataDefinition, Filter filter) {
        if (filter == null) {
            return;
        }
        if (StringUtils.hasText(filter.getProjection())) {
            addProjection(metaDataDefinition, filter);
        }
        excludeWriteOnlyProperties(metaDataDefinition, filter);
    }

    private void addProjection(MetaDataDefinition metaDataDefinition, Filter filter) {
        String projection = metaDataDefinition.getProjections().get(filter.getProjection());
        if (projection == null) {
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_UNABLE_TO_PROCESS_PROJECTIONS, filter.getProjection());
        }
        try {
            BasicDBObject propertyNames = StringUtils.hasText(filter.getPropertyNames())
                    ? BasicDBObject.parse(filter.getPropertyNames()) : new BasicDBObject();
            // the projection is kept as "a:1,b:1"
            for (String property : StringUtils.commaDelimitedListToStringArray(projection)) {
                propertyNames.put(property.substring(0, property.lastIndexOf(':')), 1);
            }
            filter.setPropertyNames(propertyNames.toJson());
        } catch (RuntimeException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.SERVICE_UNABLE_TO_PROCESS_PROJECTIONS, filter.getProjection());
        }
    }

    /**
     * Write-only properties are never read back: a list of included properties loses them, any
     * other list excludes them. Property names that do not parse are left for the query to refuse.
     */
    private void excludeWriteOnlyProperties(MetaDataDefinition metaDataDefinition, Filter filter) {
        JsonNode writeOnly = metaDataDefinition.getMergedSchema() == null ? null
                : metaDataDefinition.getMergedSchema().get("_writeOnlyProperties");
        if (writeOnly == null || writeOnly.size() == 0) {
            return;
        }
        try {
            BasicDBObject propertyNames = StringUtils.hasText(filter.getPropertyNames())
                    ? BasicDBObject.parse(filter.getPropertyNames()) : new BasicDBObject();
            boolean inclusive = propertyNames.entrySet().stream().anyMatch(name -> !"_id".equals(name.getKey())
                    && !Boolean.FALSE.equals(name.getValue()) && !(name.getValue() instanceof Number && ((Number) name.getValue()).intValue() == 0));
            for (JsonNode property : writeOnly) {
                if (inclusive) {
                    propertyNames.remove(property.asText());
                } else {
                    propertyNames.put(property.asText(), 0);
                }
            }
            if (propertyNames.isEmpty() || (inclusive && propertyNames.keySet().stream().allMatch("_id"::equals))) {
                propertyNames.put("_id", 1);
            }
            filter.setPropertyNames(propertyNames.toJson());
        } catch (RuntimeException e) {
            // the query refuses them
        }
    }

    public void decryptProperties(MetaDataDefinition metaDataDefinition, SchemaValidator validator, JsonNode node) {
        decryptProperties(metaDataDefinition, validator, Collections.singletonList(node));
    }

    /**
     * Decrypts in place the properties that the merged schema of the definition marks as
     * encryptable.
     */
    public void decryptProperties(MetaDataDefinition metaDataDefinition, SchemaValidator validator, List<JsonNode> nodes) {
        if (metaDataDefinition != null && validator != null) {
            validator.decryptEncryptableProperties(metaDataDefinition.getMergedSchema(), nodes);
        }
    }

    /**
     * The source of the after-query event: an array of the nodes, which the OnAfterQuery handlers
     * receive and may replace.
     */
    public Object createAfterGetEventPayload(List<JsonNode> content) {
        return JsonNodeFactory.instance.arrayNode().addAll(content);
    }

    /**
     * The nodes of the after-query event source, as left by its handlers: the elements of an
     * array, a single node, or nothing.
     */
    public List<JsonNode> createContentFromAfterGetEventSource(Object source) {
        List<JsonNode> content = new ArrayList<>();
        if (source instanceof ArrayNode) {
            ((ArrayNode) source).forEach(content::add);
        } else if (source instanceof JsonNode) {
            content.add((JsonNode) source);
        }
        return content;
    }
}

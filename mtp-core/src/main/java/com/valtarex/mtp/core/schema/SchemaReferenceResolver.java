/*
 * Replaces each "$ref" field in a schema tree, in place, with the fields of the node it points to.
 * The value splits at "#" into a schema id and a slash path that findNode walks. An empty id means
 * the root itself; otherwise schemaMerge supplies the schema. Targets are resolved recursively
 * before replaceReference copies them in. Too deep a chain, or a reference into the root's own id,
 * throws.
 */
package com.valtarex.mtp.core.schema;

import com.valtarex.mtp.commons.schema.SchemaConstants;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SchemaReferenceResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaReferenceResolver.class);

    @Autowired
    SchemaMerge schemaMerge;

    @Autowired
    SchemaUtils schemaUtils;

    /**
     * Entry point: the root is both the tree being walked and the base for local references, and
     * the depth starts at zero.
     */
    public void resolveReferences(ObjectNode schemaNode) {
        resolveReferences(schemaNode, schemaNode, 0);
    }

    private void resolveReferences(ObjectNode current, ObjectNode full, final int level) {
        // Level grows only when following a reference, not when descending into nested objects, so
        // this bounds chains of references such as cycles.
        if (level > SchemaConstants.MAX_REFERENCE_LEVELS) {
            LOGGER.info("Too many levels of schema references, possibly a recursive definition.");
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_RECURSIVE_SCHEMA);
        }

        // Field names are copied into a list first because replaceReference removes and adds
        // fields on current while the loop runs.
        Iterator<String> fields = Lists.newArrayList(current.fieldNames()).iterator();
        while (fields.hasNext()) {
            String fieldName = fields.next();

            final JsonNode value = current.get(fieldName);
            if (fieldName.compareTo("$ref") == 0) {
                ObjectNode reference = null;
                // Any $ref whose text starts with the root schema's non-empty id is rejected as a
                // self reference.
                if (!full.path("id").asText().isEmpty() && value.asText().startsWith(full.path("id").asText())) {
                    LOGGER.warn("Self schema reference {}", value.asText());
                    throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_RECURSIVE_SCHEMA);
                } else {
                    reference = getReference(value, full);
                }

                // Null here means the target schema isn't loaded or the value has too many "#"
                // parts. Only "$ref" is removed, and its sibling fields stay.
                if (reference == null) {
                    LOGGER.info("Reference not found: " + value);
                    replaceReference(current, null);
                    continue;
                }
                else {
                    // The target's own references are resolved first, one level deeper, so the
                    // fields copied in are already resolved; this also changes the target node
                    // where it lives.
                    resolveReferences(reference, full, level + 1);
                    replaceReference(current, reference);
                }
            }

            // For a "$ref" field, value is still the old text node, so only real object fields are
            // descended into, at the same level.
            if (value.isObject()) {
                resolveReferences((ObjectNode) value, full, level);
            }
        }
    }

    private ObjectNode getReference(final JsonNode referenceValue, final ObjectNode full) {
        // Break reference value into id / path.
        final String[] referenceParts = referenceValue.asText().split("#");

        // For example "other#/definitions/a#b" splits into three parts and yields null.
        if (referenceParts.length < 1 || referenceParts.length > 2) {
            LOGGER.info("Invalid $ref value (no # or too many):" + referenceValue.asText());
            return null;
        }

        // First part is the schema id.
        final String schemaId = referenceParts[0];

        // Second part is the reference / link path. Path = "" if it does not exist.
        String referencePath = "";
        // Examples: "#/definitions/a" gives id "" and path "/definitions/a"; "other" gives id
        // "other" and an empty path, meaning the whole schema.
        if (referenceParts.length == 2) {
            referencePath = referenceParts[1];
        }

        // Register the schema id as a dependency
        schemaUtils.addDependency(full, schemaId);

        ObjectNode referencedSchema = full;

        if (!schemaId.isEmpty()) { // Only look up another schema when an id is given.
            JsonNode mergedSchema = schemaMerge.findMergedSchemaById(schemaId);

            if (mergedSchema == null) {
                LOGGER.info("Reference schema not loaded: " + schemaId);
                return null;
            }

            referencedSchema = (ObjectNode) mergedSchema;
        }

        // Find the node and return it.
        final ObjectNode referencedNode = findNode(referencedSchema, referencePath);

        if (referencedNode == null){
            LOGGER.info("Reference schema {} loaded but missing path {}.", schemaId, referencePath);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_REFERENCE_NOT_FOUND, schemaId);
        }

        return referencedNode;
    }

    private ObjectNode findNode(final ObjectNode schema, final String reference) {
        if (reference.isEmpty()) {
            return schema;
        }

        // "/definitions/address" splits into "", "definitions" and "address", so the walk reads
        // schema.get("definitions").get("address").
        final String[] fields = reference.split("/");

        JsonNode current = schema;
        // skip 1st field, it is always empty since path start with '/'
        for (int i = 1; i < fields.length; i++) {
            current = current.get(fields[i]);
            // Any missing step ends the walk with null, which getReference turns into a not-found
            // exception.
            if (current == null) {
                return null;
            }
        }

        return (ObjectNode) current;
    }


    private void replaceReference(ObjectNode current, ObjectNode reference) {
        current.remove("$ref");

        // Reference does not exist: $ref is dropped but schema will remain.
        if (reference == null) {
            return;
        }

        // Fields from the reference overwrite same-named fields already in current; other siblings
        // are kept.
        final ObjectNode refCopy = (ObjectNode) schemaUtils.deepCopy(reference);
        Iterator<Map.Entry<String, JsonNode>> fields = refCopy.fields();

        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            current.set(field.getKey(), field.getValue());
        }
    }
}

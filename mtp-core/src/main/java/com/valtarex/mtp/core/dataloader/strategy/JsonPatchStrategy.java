/*
 * Applies a JSON Patch document, carried in the payload under _jsonpatch, to each record the
 * matchMaker filter selects. Each patched record has its final properties removed against the
 * service's merged schema and is then written back whole with putUpdate under its original id. A
 * missing or unparsable patch document stops the load with DATALOADER_INVALID_JSON_PATCH before
 * any record is written. A patch that cannot be applied to a record raises
 * DATALOADER_JSON_PATCH_FAILED.
 */
package com.valtarex.mtp.core.dataloader.strategy;

import com.valtarex.mtp.core.common.strategy.Strategy;
import com.valtarex.mtp.core.dataloader.MetaDataInstanceNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DefaultDomainService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jsonpatch.JsonPatch;
import com.github.fge.jsonpatch.JsonPatchException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Strategy(type = LoaderStrategy.class, id = JsonPatchStrategy.class)
public class JsonPatchStrategy extends LoaderStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonPatchStrategy.class);

    @Autowired
    private SchemaValidator validator;

    @Override
    public void handleNode(MetaDataInstanceNode instanceNode, JsonNode payload, DomainService service) {
        LOGGER.debug("Json Patch instance for path: {}. Instance payload: \n {}", instanceNode.getMetaDataDefinitionPath(), payload);
        // Filter fields are read from this same payload, so a matchMaker field list takes its
        // match values from keys that sit beside _jsonpatch.
        Filter filter = resolveFilter(instanceNode, payload);
        JsonNode jsonPatch = payload.get("_jsonpatch");
        if (jsonPatch != null) {
            JsonPatch patch = null;
            try {
                patch = JsonPatch.fromJson(jsonPatch);
            } catch (IOException e) {
                LOGGER.error("Invalid json patch document, exception={}", e);
                throw new MtpCoreRuntimeException(e, MtpCoreError.DATALOADER_INVALID_JSON_PATCH, e.getLocalizedMessage());
            }
            if (patch != null) {
                // Java lambdas capture only effectively final locals, hence this copy of patch.
                final JsonPatch finalPatch = patch;
                service.forEach(filter, node -> {
                    applyPatch(service, finalPatch, node);
                });
            }
        } else {
            LOGGER.error("Missing json patch document, jsonPatch={}", jsonPatch);
            throw new MtpCoreRuntimeException(MtpCoreError.DATALOADER_INVALID_JSON_PATCH);
        }
    }

    private void applyPatch(DomainService service, JsonPatch patch, JsonNode node) {
        try {
            JsonNode patched = patch.apply(node);
            // The cast requires the service to be a DefaultDomainService; removal runs on the node
            // returned by apply, after the patch has been applied.
            validator.removeFinalProperties(((DefaultDomainService) service).getMergedSchema(), patched);
            // The id comes from the node as fetched, not from the patched one, so a patch that
            // changes the id field still updates the original record.
            service.putUpdate(node.get(service.getIdProperty()).asText(), patched);
        } catch (JsonPatchException e) {
            LOGGER.error("Unable to apply the JSON patch, exception={}", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.DATALOADER_JSON_PATCH_FAILED, e.getLocalizedMessage());
        }
    }
}

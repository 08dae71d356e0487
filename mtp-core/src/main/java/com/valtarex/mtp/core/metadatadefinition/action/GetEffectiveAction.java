/*
 * Resolves the merged, or effective, schema of one metadata definition. It reads the record named
 * by the input's "id" through the metadatadefinitions domain service, then uses that record's own
 * "id" as a schema id to find the MetaDataDefinition in the repository. The result is that
 * definition's merged schema, or null when no definition matches.
 */
package com.valtarex.mtp.core.metadatadefinition.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("metaDataDefinitionGetEffective")
public class GetEffectiveAction implements OnExecuteCustomAction {

        private static final String SERVICE_METADATADEFINITIONS = "metadatadefinitions";
        private static final String ID = "id";

        private static final Logger LOGGER = LoggerFactory.getLogger(GetEffectiveAction.class);

        @Autowired
        private DomainServiceFactory domainServiceFactory;

        @Autowired
        MetaDataDefinitionRepository metaDataDefinitionRepository;

        @Override
        public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
                LOGGER.debug("metaDataDefinitionGetEffective with param: {}", dataIn);
                DomainService metaDataDefinitionsService = domainServiceFactory.get(SERVICE_METADATADEFINITIONS);

                // The input must carry an "id" field, because Jackson's get returns null for a
                // missing field and asText would then throw a NullPointerException.
                JsonNode node = metaDataDefinitionsService.getById(dataIn.get(ID).asText(), null);
                // path returns a missing node instead of null, so a record without "id" gives a
                // null schema id here rather than an exception.
                MetaDataDefinition def = metaDataDefinitionRepository.findMetaDataDefinitionBySchemaId(node.path(ID).asText(null));
                ObjectNode effectiveSchema = null;

                if (def != null) {
                        // The cast assumes the merged schema is a JSON object; any other node type
                        // throws ClassCastException.
                        effectiveSchema = (ObjectNode) def.getMergedSchema();
                }

                LOGGER.debug("effective metaDataDefinition [{}]", effectiveSchema);

                return effectiveSchema;
        }
}

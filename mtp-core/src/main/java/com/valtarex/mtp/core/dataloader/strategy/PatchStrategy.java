/*
 * Partially updates every record the matchMaker filter selects with the same payload, through the
 * domain service's patchUpdate keyed by each record's id. When nothing matches, nothing is
 * written.
 */
package com.valtarex.mtp.core.dataloader.strategy;

import com.valtarex.mtp.core.common.strategy.Strategy;
import com.valtarex.mtp.core.dataloader.MetaDataInstanceNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DefaultDomainService;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Strategy(type = LoaderStrategy.class, id = PatchStrategy.class)
public class PatchStrategy extends LoaderStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(PatchStrategy.class);

    @Autowired
    private SchemaValidator validator;

    @Override
    public void handleNode(MetaDataInstanceNode instanceNode, JsonNode payload, DomainService service) {

        LOGGER.debug("Patch instance for path: {}. Instance payload: \n {}", instanceNode.getMetaDataDefinitionPath(), payload);

        Filter filter = resolveFilter(instanceNode, payload);
        // Strip final properties from the payload before patching every match.
        validator.removeFinalProperties(((DefaultDomainService) service).getMergedSchema(), payload);
        service.forEach(filter, (node) -> {
            // Every match gets the identical payload, so a filter that matches three records
            // issues three patchUpdate calls with the same body.
            service.patchUpdate(node.get(service.getIdProperty()).asText(), payload);
        });
    }
}

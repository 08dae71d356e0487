/*
 * Deletes every record that the matchMaker filter finds, one at a time through the domain service,
 * using each record's id property.
 */
package com.valtarex.mtp.core.dataloader.strategy;

import com.valtarex.mtp.core.common.strategy.Strategy;
import com.valtarex.mtp.core.dataloader.MetaDataInstanceNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;

@Strategy(type = LoaderStrategy.class, id = DeleteStrategy.class)
public class DeleteStrategy extends LoaderStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteStrategy.class);

    @Override
    public void handleNode(MetaDataInstanceNode instanceNode, JsonNode payload, DomainService service) {

        LOGGER.debug("Delete instance for path: {}. Instance payload: \n {}", instanceNode.getMetaDataDefinitionPath(), payload);

        Filter filter = resolveFilter(instanceNode, payload);

        /* Keep fetching and deleting matches until a page comes back empty */
        boolean stillFinding = true;
        // Each round queries again and deletes what it got, since one page may hold only part of
        // the matches; the loop ends after the first round whose page is empty, so with no matches
        // only one query is made.
        while (stillFinding) {
            Page<JsonNode> page = service.getPage(null, filter);
            stillFinding = !page.getContent().isEmpty();
            page.getContent().forEach(jsonNode -> {
                service.delete(jsonNode.get(service.getIdProperty()).asText());
            });

        }
    }
}

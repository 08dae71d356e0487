/*
 * Upserts one instance by looking up existing records with the matchMaker filter. What happens
 * depends on how many come back: with several it deletes them and creates afresh, with none it
 * creates the record, and with one it replaces that record only when its stored content differs
 * from the payload. Creation is delegated to CreateStrategy, so tenant stamping happens there.
 */
package com.valtarex.mtp.core.dataloader.strategy;

import com.valtarex.mtp.core.common.strategy.Strategy;
import com.valtarex.mtp.core.dataloader.MetaDataInstanceNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.schema.SchemaManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jsonpatch.diff.JsonDiff;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

@Strategy(type = LoaderStrategy.class, id = CreateReplaceStrategy.class)
public class CreateReplaceStrategy extends LoaderStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateReplaceStrategy.class);

    @Autowired
    private CreateStrategy createStrategy;

    @Autowired
    private SchemaManager schMgr;

    @Override
    public void handleNode(MetaDataInstanceNode instanceNode, JsonNode payload, DomainService service) {
        LOGGER.debug("Create/Replace instance for path: {}. Instance payload: \n {}", instanceNode.getMetaDataDefinitionPath(), payload);

        Filter filter = resolveFilter(instanceNode, payload);

        // A page of two is enough to tell none, one and several matches apart without loading
        // every match.
        Pageable pageable = new PageRequest(0, 2);
        Page<JsonNode> page = service.getPage(pageable, filter);

        int contentSize = page.getContent().size();

        /* Too many records, get rid of them and recreate */
        if (contentSize > 1) {
            LOGGER.error("Too many records for {}", filter.toString());
            // Deletes every record the filter matches, not only the two fetched, before a single
            // fresh one is created.
            service.delete(filter);
            createStrategy.handleNode(instanceNode, payload, service);

        }

        /* not there at all, so create it */
        else if (contentSize == 0) {
            LOGGER.debug("Going to add instance {}", payload);
            createStrategy.handleNode(instanceNode, payload, service);
        }

        /* do an update with the database id but only if something changed */
        else {

            JsonNode dbNode = page.getContent().get(0);

            // The id is read before removeInternalProperties alters the stored node, so it is
            // still at hand for the update.
            String id = dbNode.get(service.getIdProperty()).asText();

            // Drop internal properties so the diff only compares what the payload can contain.
            schMgr.removeInternalProperties(dbNode);

            JsonNode patch = JsonDiff.asJson(dbNode, payload);

            // JsonDiff returns an array of patch operations, so size zero means the stored node
            // and the payload are equal and nothing is written; a payload that differs in one
            // field yields one operation and triggers putUpdate.
            if (patch.size() > 0) {
                LOGGER.debug("Going to update old instance {}", id);
                service.putUpdate(id, payload);
            }
        }
    }
}

package com.valtarex.mtp.core.dataloader.strategy;

import com.valtarex.mtp.core.common.strategy.Strategy;
import com.valtarex.mtp.core.dataloader.MetaDataInstanceNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

/**
 * Requires exactly one match, deletes it and creates the payload in its place, so fields missing
 * from the payload are not carried over.
 */
@Strategy(type = LoaderStrategy.class, id = ReplaceStrategy.class)
public class ReplaceStrategy extends LoaderStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplaceStrategy.class);

    @Autowired
    private CreateStrategy createStrategy;

    @Override
    public void handleNode(MetaDataInstanceNode instanceNode, JsonNode payload, DomainService service) {

        LOGGER.debug("Replace instance for path: {}. Instance payload: \n {}", instanceNode.getMetaDataDefinitionPath(), payload);

        Filter filter = resolveFilter(instanceNode, payload);

        // Size 2 is the least that tells one match from several.
        Pageable pageable = new PageRequest(0, 2);
        Page<JsonNode> page = service.getPage(pageable, filter);

        int contentSize = page.getContent().size();

        /* Not there and should be so an exception */
        if (contentSize == 0) {
            throw new MtpCoreRuntimeException(MtpCoreError.DATALOADER_REPLACE_NO_MATCH);
        }

        /* Too many records */
        if (contentSize > 1) {
            throw new MtpCoreRuntimeException(MtpCoreError.DATALOADER_REPLACE_EXTRA_MATCH);
        }

        /* Ok so nuke the record and recreate */
        JsonNode jsonNode = page.getContent().get(0);
        LOGGER.debug("Goingto delete instance {}", jsonNode);
        // Delete comes before create, so the payload is validated first on a copy: a payload that
        // the schema refuses leaves the old record in place.
        service.virtualCreate(payload.deepCopy());
        service.delete(jsonNode.get(service.getIdProperty()).asText());
        // Create also sets the top tenant id on tenant-aware payloads.
        createStrategy.handleNode(instanceNode, payload, service);

    }
}

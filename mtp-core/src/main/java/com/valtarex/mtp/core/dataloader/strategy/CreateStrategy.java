/*
 * Inserts the payload as a new record through the domain service. When the service's records are
 * tenant aware, it first stamps the top tenant's id onto the payload; ReplaceStrategy and
 * CreateReplaceStrategy use it as their creation step.
 */
package com.valtarex.mtp.core.dataloader.strategy;

import com.valtarex.mtp.core.common.strategy.Strategy;
import com.valtarex.mtp.core.dataloader.MetaDataInstanceNode;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.module.tenant.TenantService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Strategy(type = LoaderStrategy.class, id = CreateStrategy.class)
public class CreateStrategy extends LoaderStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateStrategy.class);

    @Autowired
    private TenantService tenantService;

    @Override
    public void handleNode(MetaDataInstanceNode instanceNode, JsonNode payload, DomainService service) {

        LOGGER.debug("Create instance for path: {}. Instance payload: \n {}", instanceNode.getMetaDataDefinitionPath(), payload);

        if (service.isTenantAware()) {
            ((ObjectNode) payload).set(service.getTenantIdProperty(), new TextNode(tenantService.getTopTenant()));
        }

        service.create(payload);
    }
}

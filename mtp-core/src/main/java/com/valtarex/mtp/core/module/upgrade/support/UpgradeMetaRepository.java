package com.valtarex.mtp.core.module.upgrade.support;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Repository with method to store UpgradePackage definition in Core domain service
 */
@Component
public class UpgradeMetaRepository {
    @Autowired
    private DomainServiceFactory serviceFactory;

    /**
     * store UpgradePackage definition in Core domain service
     *
     * @param definitionNode json node with UpgradePackage definition
     */
    public JsonNode createUpgradeDefinitionNode(JsonNode definitionNode) {
        return getService().create(definitionNode);
    }

    public DomainService getService() {
        return serviceFactory.get(getPath());
    }

    private String getPath() {
        return "upgradepackages";
    }
}

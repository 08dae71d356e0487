/*
 * Keeps one stored record per programmaticName in the "capabilities" domain service, each holding
 * a "configurations" array of entries tagged with the owning app identifier. Installing an app's
 * definition creates the record, or replaces that app's entry in an existing one. Uninstalling
 * strips the app's entries and deletes the record once no other owner remains. Every capability
 * does its own lookup by name followed by a create, putUpdate by _id, or delete.
 */
package com.valtarex.mtp.core.module.capability.support;

import com.valtarex.mtp.commons.api.db.DatabaseUtility;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.app.model.ApplicationDefinition;
import com.valtarex.mtp.core.module.app.model.CapabilityConfig;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CapabilityManager {
    private static final String CAPABILITY_ID = "_id";
    private static final String CAPABILITIES_SERVICE = "capabilities";

    @Autowired
    DomainServiceFactory domainServiceFactory;

    public void addCapabilities(ApplicationDefinition appDef) {
        // Each declared capability is looked up and written separately, one service call per
        // capability.
        appDef.getCapabilities().forEach(c -> addCapability(c, appDef.getAppIdentifier()));
    }

    private void addCapability(CapabilityConfig capConfig, String appIdentifier) {
        JsonNode existing = getCapability(capConfig);
        // A null lookup result means no record with this programmaticName exists yet.
        if (existing == null) {
            // create it
            domainServiceFactory.get(CAPABILITIES_SERVICE).create(createCapabilityInstance(capConfig, appIdentifier));
        } else {
            // since it exists, we should add this new capability config
            ArrayNode configs = removeConfigsForOwner(appIdentifier, (ArrayNode) existing.get("configurations"));
            // The owner's old entries are dropped first, so reinstalling replaces rather than
            // duplicates. Example: [{owner:A},{owner:B}] plus a new A entry becomes
            // [{owner:B},{owner:A}].
            configs.add(createCapabilityConfigNode(capConfig, appIdentifier));
            updateConfigsForCapability(existing, configs);
        }
    }

    /**
     * Mutates the fetched node and writes the whole record back under its "_id", so the node must
     * be an ObjectNode carrying that id.
     */
    private void updateConfigsForCapability(JsonNode existing, ArrayNode configs) {
        ((ObjectNode) existing).set("configurations", configs);
        domainServiceFactory.get(CAPABILITIES_SERVICE).putUpdate(existing.get(CAPABILITY_ID).asText(), existing);
    }

    private JsonNode getCapability(CapabilityConfig capConfig) {
        // Only the first record matching the name is used.
        return DatabaseUtility.getFirstItemOnServiceByFilter(FilterUtils.getStringFilter("programmaticName", capConfig.getProgrammaticName()),
                CAPABILITIES_SERVICE, domainServiceFactory);
    }

    /**
     * Each entry carries just the owner and its enabled flag; these flags are what
     * CapabilityHandler ORs into "available".
     */
    private ObjectNode createCapabilityConfigNode(CapabilityConfig capConfig, String appIdentifier) {
        ObjectNode config = JsonUtil.createObjectNode();
        config.set("owner", TextNode.valueOf(appIdentifier));
        config.set("enabled", BooleanNode.valueOf(capConfig.isEnabled()));
        return config;
    }

    public void removeCapabilities(ApplicationDefinition appDef) {
        appDef.getCapabilities().forEach(c -> removeCapability(c, appDef.getAppIdentifier()));
    }

    private void removeCapability(CapabilityConfig capConfig, String appIdentifier) {
        JsonNode existing = getCapability(capConfig);
        if (existing != null) {
            // get rid of any configs that have the owner that matches this app being uninstalled
            ArrayNode configs = removeConfigsForOwner(appIdentifier, (ArrayNode) existing.get("configurations"));

            // Example: uninstalling A from [{owner:A}] leaves an empty array, so the record is
            // deleted; from [{owner:A},{owner:B}] it leaves [{owner:B}], which is saved.
            if (configs.size() == 0) {
                // we removed the last config, so delete the capability
                domainServiceFactory.get(CAPABILITIES_SERVICE).delete(existing.get(CAPABILITY_ID).asText());
            } else {
                // we must have removed some, but some are left, so update it
                updateConfigsForCapability(existing, configs);
            }
        }
    }

    /**
     * Builds a new array instead of editing in place. A null input yields an empty array, which
     * makes removeCapability delete the record. Entries compare owners with path().asText(), so a
     * missing owner never throws.
     */
    private ArrayNode removeConfigsForOwner(String appIdentifier, ArrayNode configs) {
        ArrayNode newConfigs = JsonUtil.createArrayNode();
        if (configs != null) {
            for (JsonNode jsonNode : configs) {
                if (!appIdentifier.equals(jsonNode.path("owner").asText())) {
                    newConfigs.add(jsonNode);
                }
            }
        }
        return newConfigs;
    }

    /**
     * The new record has no "_id" of its own; updates and deletes later read it from the stored
     * copy.
     */
    private ObjectNode createCapabilityInstance(CapabilityConfig capConfig, String appIdentifier) {
        ObjectNode cap = JsonUtil.createObjectNode();
        cap.set("programmaticName", TextNode.valueOf(capConfig.getProgrammaticName()));

        ArrayNode configs = JsonUtil.createArrayNode();
        configs.add(createCapabilityConfigNode(capConfig, appIdentifier));
        cap.set("configurations", configs);

        return cap;
    }
}

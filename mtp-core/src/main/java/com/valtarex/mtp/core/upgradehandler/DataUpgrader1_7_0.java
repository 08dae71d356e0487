/*
 * Upgrades each user loaded from the generic repository. It fills in absent providerType, _tenant
 * and temporaryPassword fields, refreshes the display name, and turns the flat email and phone
 * fields into arrays. It then groups the name, email, address and phone fields under one
 * contactInformation object and writes the user back by its _id. After all users are done, it
 * renames the mtp.repository.transformationrules collection to transformationrules when that
 * collection exists. The parameter is ignored and null is returned.
 */
package com.valtarex.mtp.core.upgradehandler;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.support.DefaultGenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnExecuteModification;
import com.valtarex.mtp.core.module.tenant.TenantService;
import com.valtarex.mtp.core.util.ContactUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.DBCollection;

import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component("dataUpgrader1_7_0")
public class DataUpgrader1_7_0 implements OnExecuteModification {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataUpgrader1_7_0.class);

    public static final String OLD_EMAIL_ATTRIBUTE_NAME = "email";

    public static final String OLD_PHONE_ATTRIBUTE_NAME = "phone";

    private static final String IN_MEMORY_RULES_COLLECTION = "mtp.repository.transformationrules";

    private static final String RULES_COLLECTION = "transformationrules";

    @Autowired
    private TenantService tenantService;

    @Autowired
    private GenericRepositoryFactory genericRepositoryFactory;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public ObjectNode onExecuteModification(JsonNode parameter) {
        DefaultGenericRepository repo = (DefaultGenericRepository) this.genericRepositoryFactory.getGenericRepositoryByPath("users");
        Filter filter = new Filter();
        Page<JsonNode> nodesPage = repo.findAll(null,filter, true);
        nodesPage.forEach( node -> {
            addMissingAttribute(node, "providerType", "Internal");
            // getTopTenant is called for every user, because arguments are evaluated before
            // addMissingAttribute checks whether _tenant is already there.
            addMissingAttribute(node, "_tenant", tenantService.getTopTenant());
            addMissingAttribute(node, "temporaryPassword", false);
            addContactInformationToUser(node);
            repo.update(node, node.path("_id").asText());
        });

        // The rename runs once, after all users have been updated.
        renameCollection(IN_MEMORY_RULES_COLLECTION, RULES_COLLECTION);
        return null;
    }

    private JsonNode addContactInformationToUser(JsonNode node) {
        ContactUtils.updateDisplayName(node);
        // A scalar email becomes an element {"value": email} of the emails array, while an email
        // that is already an array becomes the emails value as it is.
        moveFieldsToNewAttribute(node, "emails", true, OLD_EMAIL_ATTRIBUTE_NAME, "value");
        // Because the new name is null, the element keeps the old key: "phone":"555" becomes
        // phones:[{"phone":"555"}].
        moveFieldsToNewAttribute(node, "phones", true, OLD_PHONE_ATTRIBUTE_NAME, null);
        // Every pair uses a null new name, so the keys inside contactInformation stay the same as
        // before. This call must come after the two above, because they always create emails and
        // phones, even if empty, and here those arrays are moved in as well.
        moveFieldsToNewAttribute(node, "contactInformation", false, "displayname", null, "firstname", null, "middlename", null, "organizationname", null, "lastname", null, "emails", null, "address", null, "phones", null);
        return node;
    }


    private void renameCollection(String existingName, String newName) {
        if (mongoTemplate.collectionExists(existingName)) {
            DBCollection collection = mongoTemplate.getCollection(existingName);
            // Passing true as dropTarget makes the driver drop any existing transformationrules
            // collection before renaming.
            collection.rename(newName, true);
        }
    }

    private JsonNode addMissingAttribute(JsonNode node, String missingField, Object value) {
        // Same rules as in the other upgrader: only absent fields are set, and only Boolean or
        // String values pass the casts.
        if (node.path(missingField).isMissingNode()) {
            if (value instanceof Boolean) {
                ((ObjectNode)node).put(missingField, (Boolean) value);
            } else {
                ((ObjectNode)node).put(missingField, (String) value);
            }
        }
        return node;
    }

    /**
     * Change the given <T> node content. If each attribute names into attributeNames are present,
     * then remove them and add them in a new array/Object at attributeName.
     * @param node to transform.
     * @param attributeName const attribute name in <T>.
     * @param isArray
     * @param attributeNames list of old attributes to move into attributeName.
     */
    private void moveFieldsToNewAttribute(JsonNode node, String attributeName, boolean isArray, String... attributeNames) {
        // attributeNames is read as old/new name pairs. For example, ("email", "value") moves
        // email and wraps it under the key value.
        Iterator<String> ite = Arrays.asList(attributeNames).iterator();
        ObjectNode json = (ObjectNode) node;
        JsonNode att = isArray ? JsonUtil.createArrayNode() : JsonUtil.createObjectNode();

        while (ite.hasNext()) {
            String oldAttName = ite.next();
            // If the list has an odd length, the last name has no partner. That case, like an
            // explicit null partner, keeps the old name.
            String newAttName = ite.hasNext() ? ite.next() : null;
            if (newAttName == null) {
                newAttName = oldAttName;
            }

            if (json.has(oldAttName)) {
                if (isArray) {
                    JsonNode oldAttValue = json.get(oldAttName);
                    if (oldAttValue.isArray()) {
                        // An old value that is already an array replaces the whole accumulator,
                        // including any wrapped objects added for earlier pairs.
                        att = oldAttValue;
                    } else {
                        addObjectInArray(att, newAttName, oldAttValue);
                    }
                } else {
                    ((ObjectNode)att).set(newAttName, json.get(oldAttName));
                }
                // Names that are absent from the node are skipped and left as they are.
                json.remove(oldAttName);
            }
        }
        // This is set even when none of the old fields existed, so the user gets an empty array or
        // object. It also replaces any value already stored under attributeName.
        json.set(attributeName, att);
    }

    private void addObjectInArray(JsonNode att, String attributeName, JsonNode oldAttValue) {
        // The value is wrapped in a single-key object {attributeName: value} before it is
        // appended.
        ObjectNode arrayNode = JsonUtil.createObjectNode();
        arrayNode.set(attributeName, oldAttValue);
        ((ArrayNode)att).add(arrayNode);
    }
}

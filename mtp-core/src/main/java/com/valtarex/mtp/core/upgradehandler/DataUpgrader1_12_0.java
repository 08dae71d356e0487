/*
 * Runs as a modification handler in two independent steps: it first writes each document of the
 * relationships collection back to that collection as read through MongoTemplate, then loads users
 * through the generic repository, gives each user that has no category field the value "builtin",
 * and updates it by its _id. The parameter is not read, and the method always returns null.
 */
package com.valtarex.mtp.core.upgradehandler;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.support.DefaultGenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnExecuteModification;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component("dataUpgrader1_12_0")
public class DataUpgrader1_12_0 implements OnExecuteModification {

    @Autowired
    private GenericRepositoryFactory genericRepositoryFactory;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public ObjectNode onExecuteModification(JsonNode parameter) {
        // Relationships are handled before users, but the two steps share no data, so swapping
        // their order would not change either result.
        updateRelationships();
        DefaultGenericRepository repo = (DefaultGenericRepository) this.genericRepositoryFactory.getGenericRepositoryByPath("users");
        Filter filter = new Filter();
        Page<JsonNode> nodesPage = repo.findAll(null,filter, true);
        // Page.forEach walks only the content of the page that findAll returned.
        nodesPage.forEach( node -> {
            addMissingAttribute(node, "category", "builtin");
            // The update is issued for every user, including users whose category already existed
            // and was left unchanged.
            repo.update(node, node.path("_id").asText());
        });
        return null;
    }

    private void updateRelationships() {
        DBCollection relationships = mongoTemplate.getCollection("relationships");
        DBCursor cursor = relationships.find();
        while (cursor.hasNext()) {
            DBObject relationship = cursor.next();
            // Each document goes back exactly as it was read, so this loop changes no field values
            // by itself.
            mongoTemplate.save(relationship, "relationships");
        }
    }

    private JsonNode addMissingAttribute(JsonNode node, String missingField, Object value) {
        // Only absent fields are filled. A field that is present with a JSON null gives a
        // NullNode, not a missing node, so it is left alone. The node must be an ObjectNode, and
        // the value must be a Boolean or a String, or the casts below throw.
        if (node.path(missingField).isMissingNode()) {
            if (value instanceof Boolean) {
                ((ObjectNode)node).put(missingField, (Boolean) value);
            } else {
                ((ObjectNode)node).put(missingField, (String) value);
            }
        }
        return node;
    }
}

package com.valtarex.mtp.core.generic.data.repository.support.mongo;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MongoConverter;

/**
 * MongoTemplate that tells the JsonNode writing converter which property holds the id of the
 * entity being written, through the {@link #ID_PROPERTY} thread-local.
 */
public class CustomMongoTemplate extends MongoTemplate {

    /**
     * Name of the id property of the entities written on this thread; null when none is set.
     */
    public static final ThreadLocal<String> ID_PROPERTY = new ThreadLocal<>();

    public CustomMongoTemplate(MongoDbFactory mongoDbFactory, MongoConverter mongoConverter) {
        super(mongoDbFactory, mongoConverter);
    }

    /**
     * Inserts all entities in one batch into the collection of the entity metadata.
     */
    public <S extends JsonNode> void insertAll(EntityMetadata entityMetadata, List<S> entities) {
        try {
            ID_PROPERTY.set(entityMetadata.getIdProperty());
            insert(entities, entityMetadata.getCollection());
        } finally {
            ID_PROPERTY.set(null);
        }
    }

    /**
     * Writes the id that the database assigned back into a saved JsonNode, under the id property
     * of this thread, so that callers of a create see it.
     */
    @Override
    protected void populateIdIfNecessary(Object savedObject, Object id) {
        if (savedObject instanceof ObjectNode && ID_PROPERTY.get() != null && id != null) {
            ((ObjectNode) savedObject).put(ID_PROPERTY.get(), id.toString());
        } else {
            super.populateIdIfNecessary(savedObject, id);
        }
    }
}

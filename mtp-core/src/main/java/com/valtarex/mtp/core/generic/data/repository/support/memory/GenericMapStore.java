package com.valtarex.mtp.core.generic.data.repository.support.memory;

import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.MapStore;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.util.JSON;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.BasicQuery;

/**
 * Hazelcast map store backed by a MongoDB collection named after the map. Each entry is kept as
 * one document {_id: key, value: entry}, so the entry itself is stored unchanged.
 */
public class GenericMapStore implements MapStore<String, JsonNode> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericMapStore.class);
    private static final String ID = "_id";
    private static final String VALUE = "value";

    private DBCollection collection;
    private MongoTemplate mongoTemplate;
    private String collectionName;

    public GenericMapStore(final MongoTemplate mongoTemplate, final String mapName) {
        this.mongoTemplate = mongoTemplate;
        this.collection = mongoTemplate.getCollection(mapName);
        this.collectionName = mapName;
    }

    /**
     * Inserts the entry, or replaces the one stored under the same key.
     */
    @Override
    public void store(final String key, final JsonNode value) {
        LOGGER.debug("GenericMapStore: Store Entry - key: {}", key);
        collection.save(new BasicDBObject(ID, key).append(VALUE, JSON.parse(value.toString())));
    }

    @Override
    public void storeAll(final Map<String, JsonNode> map) {
        LOGGER.debug("GenericMapStore: storeAll");
        for (Map.Entry<String, JsonNode> entry : map.entrySet()) {
            store(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void delete(final String key) {
        LOGGER.debug("GenericMapStore: Delete Entry - key: {}", key);
        collection.remove(new BasicDBObject(ID, key));
    }

    @Override
    public void deleteAll(final Collection<String> keys) {
        LOGGER.debug("GenericMapStore: deleteAll");
        for (String key : keys) {
            delete(key);
        }
    }

    /**
     * The stored entry of the key, or null when there is none.
     */
    @Override
    public JsonNode load(final String key) {
        LOGGER.debug("GenericMapStore: Load Entry - key: {}", key);
        List<JsonNode> list = mongoTemplate.find(new BasicQuery(new BasicDBObject(ID, key)), JsonNode.class, collectionName);
        return list.isEmpty() ? null : list.get(0).get(VALUE);
    }

    /**
     * Keys without a stored entry are left out of the result.
     */
    @Override
    public Map<String, JsonNode> loadAll(final Collection<String> keys) {
        LOGGER.debug("GenericMapStore: loadAll()");
        Map<String, JsonNode> map = new HashMap<>();
        for (String key : keys) {
            JsonNode value = load(key);
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * All stored keys, so that the map is filled from the collection when it is created.
     */
    @Override
    public Iterable<String> loadAllKeys() {
        LOGGER.debug("GenericMapStore: loadAllKeys()");
        Set<String> keys = new HashSet<>();
        for (Object key : collection.distinct(ID)) {
            keys.add(key.toString());
        }
        return keys;
    }
}

/*
 * Persists the items of a Hazelcast queue as documents in one MongoDB collection, so queue
 * contents can be written out and restored. Each item is stored as its JSON with an added _key
 * field that holds the queue key as a string. Delete and load look documents up by that same
 * string, and load strips _id and _key before returning the item. loadAllKeys reads every distinct
 * _key back as a Long, and Hazelcast then asks for those keys through load or loadAll.
 */
package com.valtarex.mtp.core.generic.data.repository.support.queue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hazelcast.core.QueueStore;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/** Hazelcast queue store backed by a MongoDB collection. */
public class GenericQueueStore implements QueueStore<JsonNode> {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericQueueStore.class);
    private static final String ID = "_id";
    /**
     * The queue key is kept as a string, and every query here compares against key.toString(),
     * because MongoDB does not match the string "5" against the number 5.
     */
    private static final String KEY = "_key";
    private static final String QUERY = "{}";
    
    private DBCollection collection;
    private MongoTemplate mongoTemplate;
    private String collectionName;
    
    /**
     * The raw DBCollection, used for insert and distinct, and the template, used for remove and
     * find, both refer to the collection called name.
     */
    public GenericQueueStore(final MongoTemplate mongoTemplate, final String name) {
    	this.mongoTemplate = mongoTemplate;
        this.collection = mongoTemplate.getCollection(name);
        this.collectionName = name;
    }
    
    /**
     * Mutates the caller's node by adding _key, so jn must be an object node or the cast throws
     * ClassCastException. The node is then turned into a DBObject through its JSON text, and each
     * call inserts a new document.
     */
    @Override
    public void store(final Long key, final JsonNode jn) {
        LOGGER.debug("Store Item - key: {}", key);

        ((ObjectNode)jn).put(KEY, key.toString());

        final DBObject dbObject = (DBObject) JSON.parse(jn.toString());
        getCollection().insert(dbObject);
    }

	/**
	 * Entries are stored one at a time, so a failure part way through leaves the earlier entries
	 * inserted.
	 */
	public void storeAll(Map<Long, JsonNode> map) {
    	LOGGER.debug("GenericQueueStore: storeAll");
    	for (Map.Entry<Long, JsonNode> entry : map.entrySet()) {
    		store(entry.getKey(), entry.getValue());
    	}
	}

    /**
     * Removes every document whose _key equals the key's string form; a key with no document
     * removes nothing.
     */
    public void delete(final Long key) {
        LOGGER.debug("GenericQueueStore: Delete Item - key: {}", key);
        final Query query = new Query();
        query.addCriteria(Criteria.where(KEY).is(key.toString()));
        getMongoTemplate().remove(query, getCollectionName());
    }

	public void deleteAll(Collection<Long> collection) {
		LOGGER.debug("GenericQueueStore: deleteAll");
    	for (Long key : collection) {
    		delete(key);
    	}
	}    

    @Override
    public JsonNode load(final Long key) {
        LOGGER.debug("GenericQueueStore: Load Item - key: {}", key);

        final String k = key.toString();

        // The empty "{}" query matches everything, so the _key criterion alone selects the
        // documents; if several share a key, only the first returned is used.
        final BasicQuery q = new BasicQuery(QUERY);
        q.addCriteria(Criteria.where(KEY).is(k));

        final List<JsonNode> list = getMongoTemplate().find(q, JsonNode.class, getCollectionName());
        if (list.isEmpty()) {
            //if an entry does not exist
        	return null;
        }

        return getQueueContent(list.get(0));
    }

    /**
     * A key without a document is still put in the map, mapped to null, and one query runs per
     * key.
     */
    public Map<Long, JsonNode> loadAll(final Collection<Long> coll) {
    	LOGGER.debug("GenericQueueStore: loadAll()");
    	final Map<Long, JsonNode> map = new HashMap<Long, JsonNode>();
    	Iterator<Long> itr = coll.iterator();
    	while (itr.hasNext()) {
    		final Long key = itr.next();
    		map.put(key, load(key));
    	}
    	return map;
    }

	/**
	 * The keys of the stored items in ascending order, so that Hazelcast loads them back into the
	 * queue in the order they were offered.
	 */
	public Set<Long> loadAllKeys() {
		LOGGER.debug("GenericQueueStore: loadAllKeys()");
		final Set<Long> keys = new TreeSet<Long>();
		// Distinct values come back as the stored strings, and Long.valueOf throws
		// NumberFormatException on a non-numeric _key. The TreeSet orders them numerically, so
		// keys "10" and "9" give [9, 10] rather than string order.
		for (Object key : getCollection().distinct(KEY)) {
			keys.add(Long.valueOf(key.toString()));
		}
		return keys;
	}
	
    /**
     * Edits the loaded node in place and returns that same node; the casts require the document to
     * have been read as a JSON object.
     */
    private JsonNode getQueueContent(final JsonNode obj) {
        // remove _id and _key 
    	((ObjectNode)obj).remove(ID);
    	((ObjectNode)obj).remove(KEY);
    	return obj;
    }
    
    private DBCollection getCollection() {
        return this.collection;
    }
    
    private String getCollectionName() {
    	return this.collectionName;
    }
    
    private MongoTemplate getMongoTemplate() {
    	return this.mongoTemplate;
    }
}

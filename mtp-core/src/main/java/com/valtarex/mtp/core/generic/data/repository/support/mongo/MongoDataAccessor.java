/*
 * Stores and reads JSON entities as MongoDB documents, one collection per entity as given by its
 * metadata, with several entity types able to share a collection. Filter, type and id queries all
 * pass through getTypeQuery or getFilterQuery, which restrict results to the entity's model type
 * and, for tenant-aware entities, to the tenant in the security context. Reads, creates, updates
 * and single-id deletes publish before and after events through the Spring publisher. Each of
 * those methods hands the before event's source on to the next step and returns the after event's
 * source. Saves go through persist, which sets CustomMongoTemplate.ID_PROPERTY around the template
 * call. Index management, GridFS pass-throughs and bulk property updates sit alongside.
 */
package com.valtarex.mtp.core.generic.data.repository.support.mongo;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.config.jackson.CustomObjectMapper;
import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.events.AfterRepoCreateEvent;
import com.valtarex.mtp.core.generic.data.repository.events.AfterRepoDeleteEvent;
import com.valtarex.mtp.core.generic.data.repository.events.AfterRepoGetEvent;
import com.valtarex.mtp.core.generic.data.repository.events.AfterRepoUpdateEvent;
import com.valtarex.mtp.core.generic.data.repository.events.BeforeRepoCreateEvent;
import com.valtarex.mtp.core.generic.data.repository.events.BeforeRepoDeleteEvent;
import com.valtarex.mtp.core.generic.data.repository.events.BeforeRepoGetEvent;
import com.valtarex.mtp.core.generic.data.repository.events.BeforeRepoUpdateEvent;
import com.valtarex.mtp.core.generic.data.repository.support.DataAccessDelegator;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.security.SecurityUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.AggregationOutput;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSFile;
import com.mongodb.util.JSON;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.CollectionOptions;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class MongoDataAccessor implements DataAccessDelegator {

    private static final Logger LOGGER = LoggerFactory.getLogger(MongoDataAccessor.class);

    private static final String ID_NULL_ERROR = "The given id must not be null!";
    private static final String FILTER_NULL_ERROR = "The given filter must not be null!";
    private static final char DOT = '.';
    private static final char FORWARD_SLASH = '/';
    /**
     * Shared Jackson mapper, used only to turn index key trees into BasicDBObject instances for
     * createIndex and dropIndex.
     */
    private static ObjectMapper MAPPER = new CustomObjectMapper();

    @Autowired
    private CustomMongoTemplate mongoTemplate;

    @Autowired
    private GridFsTemplate gridFsTemplate;

    @Autowired
    private ApplicationEventPublisher publisher;

    @Override
    public List<JsonNode> findAll(EntityMetadata entityMetadata, final Sort sort) {
        // The sort is applied on top of the type and tenant criteria, so only documents of this
        // model type, and of the current tenant when tenant-aware, are returned, with get events
        // around the read.
        return executeFindAll(entityMetadata, getTypeQuery(entityMetadata).with(sort));
    }

    @Override
    public List<JsonNode> findAll(EntityMetadata entityMetadata, Pageable pageable, final Filter filter) {
        // The filter text is combined with the type and tenant criteria, then the pageable's
        // offset, size and sort are applied.
        return executeFindAll(entityMetadata, getFilterQuery(entityMetadata, pageable, filter));
    }

    @Override
    public ArrayNode distinct(EntityMetadata entityMetadata, final Filter filter, final String field) {
        // Built without paging and run straight on the driver collection, so no get events fire. A
        // null or empty result gives an empty array, and each distinct value is converted on its
        // own with JsonUtil.toJsonNode.
        Query q = getFilterQuery(entityMetadata, null, filter);
        List list = mongoTemplate.getCollection(entityMetadata.getCollection()).distinct(field, q.getQueryObject());
        ArrayNode arr = JsonUtil.createArrayNode();
        if (CollectionUtils.isNotEmpty(list)) {
            list.forEach(n -> arr.add(JsonUtil.toJsonNode(n)));
        }
        return arr;
    }

    @Override
    public ArrayNode aggregate(EntityMetadata entityMetadata, final ArrayNode pipeline) {
        try {
            // The pipeline text is parsed by the driver's JSON parser and cast to a list of
            // stages. Any parse or cast failure becomes DATABASE_UNABLE_TO_PARSE_QUERY.
            Object query = JSON.parse(pipeline.toString());
            return aggregate(entityMetadata, (List<DBObject>) query);
        } catch (Exception e) {
            LOGGER.error("Unable to build aggregate pipeline with: {} ", pipeline);
            throw new MtpCoreRuntimeException(e, MtpCoreError.DATABASE_UNABLE_TO_PARSE_QUERY);
        }
    }

    @Override
    public ArrayNode aggregate(final EntityMetadata entityMetadata, final List<DBObject> pipeline) {
        try {
            // The stages run exactly as given: no type or tenant criteria are added here, and no
            // events are published.
            AggregationOutput aggregate = mongoTemplate.getCollection(entityMetadata.getCollection()).aggregate(pipeline);
            ArrayNode arr = JsonUtil.createArrayNode();
            if (aggregate.results().iterator().hasNext()) {
                // Each result document is read through the template's converter into a JsonNode.
                // Any exception in this block, including a database error, is reported as
                // DATABASE_UNABLE_TO_PARSE_QUERY.
                aggregate.results().iterator().forEachRemaining(n -> arr.add(mongoTemplate.getConverter().read(JsonNode.class, n)));
            }
            return arr;
        } catch (Exception e) {
            LOGGER.error("Unable to build aggregate pipeline with: {} ", pipeline);
            throw new MtpCoreRuntimeException(e, MtpCoreError.DATABASE_UNABLE_TO_PARSE_QUERY);
        }
    }

    /**
     * A null filter is replaced by an empty Filter, and a blank query becomes "{ }", which matches
     * everything. The property names string becomes the field projection. With metadata present,
     * the query is rebuilt as an $and of the parsed filter, the type criterion and, if any, the
     * tenant criterion. For example, a filter matching name "x" ends up as roughly { $and: [
     * {name:"x"}, {typeProp:"ModelType"} ] }. Without metadata the filter is used alone. Any
     * failure surfaces as DATABASE_UNABLE_TO_PARSE_QUERY.
     */
    private Query getFilterQuery(final EntityMetadata entityMetadata, final Pageable pageable, final Filter filter) {
        Filter f = new Filter();
        if (filter != null) {
            f = filter;
        }

        BasicQuery q = null;
        try {
            String query = StringUtils.defaultIfBlank(f.getQuery(), "{ }");
            q = new BasicQuery(query, StringUtils.trimToEmpty(f.getPropertyNames()));
            if (entityMetadata != null) {
                StringBuffer adjustedQuery = new StringBuffer();
                Criteria typeCriteria = getTypeCriteria(entityMetadata);
                // Takes the original filter, which may be null, rather than f; getTenantCriteria
                // accepts null.
                Criteria tenantCriteria = getTenantCriteria(entityMetadata, filter);
                adjustedQuery.append("{ '$and' : [");
                // the parsed query, not its text, so the text cannot close the condition early
                adjustedQuery.append(q.getQueryObject().toString());
                adjustedQuery.append(", ");
                adjustedQuery.append(typeCriteria.getCriteriaObject().toString());
                if (tenantCriteria != null) {
                    adjustedQuery.append(", ");
                    adjustedQuery.append(tenantCriteria.getCriteriaObject().toString());
                }
                adjustedQuery.append("] }");
                q = new BasicQuery(adjustedQuery.toString(), StringUtils.trimToEmpty(f.getPropertyNames()));
            }
            if (pageable != null) {
                q.with(pageable);
            }
            return q;
        } catch (Exception e) {
            LOGGER.error("Unable to build mongo query with: {} {} ", filter, pageable);
            throw new MtpCoreRuntimeException(e, MtpCoreError.DATABASE_UNABLE_TO_PARSE_QUERY);
        }
    }

    @Override
    public JsonNode findOne(EntityMetadata entityMetadata, String id, Filter filter) {
        // The id criterion is added after the filter, type and tenant criteria, and the read runs
        // through executeFindAll, so get events fire. The first match is returned, or null when
        // nothing matches.
        Assert.notNull(id, ID_NULL_ERROR);
        Query q = getFilterQuery(entityMetadata, null, filter);
        q.addCriteria(getIdCriteria(entityMetadata, id));
        List<JsonNode> all = executeFindAll(entityMetadata, q);
        JsonNode theOne = null;
        if (!all.isEmpty()) {
            theOne = all.get(0);
        }
        return theOne;
    }

    @Override
    public boolean exists(EntityMetadata entityMetadata, String id) {
        Assert.notNull(id, ID_NULL_ERROR);
        // Matches the id together with the type and tenant criteria; no events are published.
        return mongoTemplate.exists(getIdQuery(entityMetadata, id), BasicDBObject.class, entityMetadata.getCollection());
    }

    @Override
    public boolean exists(EntityMetadata entityMetadata, Filter filter) {
        Assert.notNull(filter, FILTER_NULL_ERROR);
        // The filter is required here, unlike count or findAll, where null means everything.
        return mongoTemplate.exists(getFilterQuery(entityMetadata, null, filter), BasicDBObject.class, entityMetadata.getCollection());
    }

    @Override
    public byte[] findEmbeddedFile(EntityMetadata entityMetadata, final String id) {
        // Finds by id within type and tenant. Returns the file data property only when it was
        // stored as a byte array. Otherwise, or when nothing matches, it returns an empty array
        // and never null.
        List<BasicDBObject> dbObjects = mongoTemplate.find(getIdQuery(entityMetadata, id), BasicDBObject.class, entityMetadata.getCollection());
        if (!dbObjects.isEmpty()) {
            BasicDBObject dbObject = dbObjects.get(0);
            Object fileField = dbObject.get(entityMetadata.getFileDataProperty());
            if ((fileField != null) && (fileField instanceof byte[])) {
                return (byte[]) fileField;
            }
        }
        return new byte[0];
    }

    /**
     * Publishes the before event with the query, runs it, then publishes the after event with the
     * result list. The list returned is whatever the after event reports as its source.
     */
    private List<JsonNode> executeFindAll(final EntityMetadata entityMetadata, final Query query) {
        AfterRepoGetEvent after;
        BeforeRepoGetEvent before = new BeforeRepoGetEvent(query, entityMetadata);
        publisher.publishEvent(before);
        List<JsonNode> all = Collections.emptyList();
        // A null query still fires both events but yields an empty list without touching the
        // database.
        if (query != null) {
            all = mongoTemplate.find(query, JsonNode.class, entityMetadata.getCollection());
        }

        after = new AfterRepoGetEvent(all, entityMetadata);
        publisher.publishEvent(after);
        return (List<JsonNode>) after.getSource();
    }

    @Override
    public Iterable<JsonNode> findAll(EntityMetadata entityMetadata) {
        return executeFindAll(entityMetadata, getTypeQuery(entityMetadata));
    }

    @Override
    public Iterable<JsonNode> findAll(EntityMetadata entityMetadata, final Iterable<String> ids) {
        // The ids are copied into a set, which drops duplicates. They then form an $in on the id
        // property alongside the type and tenant criteria; an empty iterable matches nothing.
        Set<String> parameters = new HashSet<String>();
        for (final String id : ids) {
            parameters.add(id);
        }

        return executeFindAll(entityMetadata, getTypeQuery(entityMetadata).addCriteria(new Criteria(entityMetadata.getIdProperty()).in(parameters)));
    }

    /**
     * Counts directly through the template, with no events.
     */
    private long executeCount(EntityMetadata entityMetadata, final Query query) {
        return mongoTemplate.count(query, entityMetadata.getCollection());
    }

    @Override
    public long count(final EntityMetadata entityMetadata, final Filter filter, final long maxCountLimit) {
        DBObject query = getFilterQuery(entityMetadata, null, filter).getQueryObject();
        // The limit is passed to the driver count with a skip of 0. For example, a limit of 100
        // stops counting at 100 matches, and 0 means no limit.
        return mongoTemplate.getCollection(entityMetadata.getCollection()).getCount(query, null, maxCountLimit, 0L);
    }

    @Override
    public long count(EntityMetadata entityMetadata, final Filter filter) {
        return executeCount(entityMetadata, getFilterQuery(entityMetadata, null, filter));
    }

    @Override
    public long count(EntityMetadata entityMetadata) {
        // A null filter becomes "{ }" in getFilterQuery, so this counts every document of the
        // model type for the current tenant.
        return count(entityMetadata, null);
    }

    /**
     * Combines type, tenant and id, so an id belonging to another type or tenant is not found.
     */
    private Query getIdQuery(EntityMetadata entityMetadata, Object id) {
        return getTypeQuery(entityMetadata).addCriteria(getIdCriteria(entityMetadata, id));
    }

    private Criteria getIdCriteria(EntityMetadata entityMetadata, Object id) {
        return Criteria.where(entityMetadata.getIdProperty()).is(id);
    }

    /**
     * Returns null, meaning no tenant restriction, in three cases: the entity is not tenant-aware,
     * the context has no tenant id, or the filter text contains "_tenant" anywhere. This is a
     * plain substring check, so a query on a field such as "_tenantName" also skips it.
     */
    private Criteria getTenantCriteria(EntityMetadata entityMetadata, final Filter filter) {
        if (entityMetadata.isTenantAware()) {
            // a filter that already mentions the tenant skips the tenant from the security context
            boolean byPassTenantCriteria = false;
            if (filter != null && filter.getQuery() != null) {
                byPassTenantCriteria = filter.getQuery().contains("_tenant");
            }
            String tenantIdFromContext = SecurityUtils.getTenantIdFromContext();
            if (tenantIdFromContext != null && !byPassTenantCriteria) {
                return Criteria.where(entityMetadata.getTenantIdProperty()).is(tenantIdFromContext);
            }
        }
        return null;
    }

    @Override
    public void delete(EntityMetadata entityMetadata, String id) {
        // The before event is published ahead of the null check, so a null id still fires it
        // before Assert throws. Removal is limited to the model type and tenant.
        BeforeRepoDeleteEvent before = new BeforeRepoDeleteEvent(id, entityMetadata);
        publisher.publishEvent(before);
        Assert.notNull(id, ID_NULL_ERROR);
        mongoTemplate.remove(getIdQuery(entityMetadata, id), BasicDBObject.class, entityMetadata.getCollection());
        publisher.publishEvent(new AfterRepoDeleteEvent(id, entityMetadata));
    }

    @Override
    public void delete(EntityMetadata entityMetadata, JsonNode entity) {
        Assert.notNull(entity, "The given entity must not be null!");
        // The id is read as text from the entity's id property, so the entity must carry that
        // property.
        delete(entityMetadata, getId(entityMetadata, entity));
    }

    @Override
    public void delete(EntityMetadata entityMetadata, final Filter filter) {
        Assert.notNull(filter, FILTER_NULL_ERROR);
        // Removes every document matching the filter, type and tenant in one call, without delete
        // events.
        mongoTemplate.remove(getFilterQuery(entityMetadata, null, filter), entityMetadata.getCollection());
    }

    private String getId(EntityMetadata entityMetadata, final JsonNode entity) {
        return entity.get(entityMetadata.getIdProperty()).asText();
    }

    @Override
    public void deleteAll(EntityMetadata entityMetadata) {
        // Removes only documents of this model type, and tenant when applicable, not the whole
        // collection.
        mongoTemplate.remove(getTypeQuery(entityMetadata), entityMetadata.getCollection());
    }

    private Query getTypeQuery(EntityMetadata entityMetadata) {
        Query q = new Query();
        q.addCriteria(getTypeCriteria(entityMetadata));
        // No filter is passed, so the tenant criterion is added whenever the entity is
        // tenant-aware and the context holds a tenant id.
        Criteria tenantCriteria = getTenantCriteria(entityMetadata, null);
        if (tenantCriteria != null) {
            q.addCriteria(tenantCriteria);
        }
        return q;
    }

    private Criteria getTypeCriteria(EntityMetadata entityMetadata) {
        // Documents whose hierarchy property holds a different model type in the same collection
        // never match.
        return Criteria.where(entityMetadata.getHierarchyProperty()).is(entityMetadata.getModelType());
    }

    @Override
    public <S extends JsonNode> S create(EntityMetadata entityMetadata, S entity) {
        BeforeRepoCreateEvent before = new BeforeRepoCreateEvent(entity, entityMetadata);
        publisher.publishEvent(before);

        // A null id leaves the entity's own id property untouched in persist. The entity saved is
        // the before event's source, not necessarily the argument.
        S savedEntity = this.<S>save(entityMetadata, (S) (before.getSource()), null);

        AfterRepoCreateEvent after = new AfterRepoCreateEvent(savedEntity, entityMetadata);
        publisher.publishEvent(after);

        return (S) after.getSource();
    }

    @Override
    public <S extends JsonNode> S create(EntityMetadata entityMetadata, S entity, byte[] file) {
        BeforeRepoCreateEvent before = new BeforeRepoCreateEvent(entity, entityMetadata);
        publisher.publishEvent(before);

        // As in the plain create, but the bytes are stored in the entity's file data property
        // before saving.
        S savedEntity = this.<S>save(entityMetadata, (S) (before.getSource()), null, file);

        AfterRepoCreateEvent after = new AfterRepoCreateEvent(savedEntity, entityMetadata);
        publisher.publishEvent(after);

        return (S) after.getSource();
    }

    @Override
    public <S extends JsonNode> void bulkCreate(EntityMetadata entityMetadata, List<S> entities) {
        // Passed straight to the template's insertAll: no events fire, and persist's id property
        // setup is not applied.
        mongoTemplate.insertAll(entityMetadata, entities);
    }

    @Override
    public <S extends JsonNode> S update(EntityMetadata entityMetadata, S entity, String id) {
        BeforeRepoUpdateEvent before = new BeforeRepoUpdateEvent(entity, entityMetadata);
        publisher.publishEvent(before);

        // A non-null id is written into the entity's id property by persist, overwriting any id
        // the body carries.
        S savedEntity = this.<S>save(entityMetadata, (S) (before.getSource()), id);

        AfterRepoUpdateEvent after = new AfterRepoUpdateEvent(savedEntity, entityMetadata);
        publisher.publishEvent(after);

        return (S) after.getSource();
    }

    @Override
    public <S extends JsonNode> S update(EntityMetadata entityMetadata, S entity, String id, byte[] file) {
        BeforeRepoUpdateEvent before = new BeforeRepoUpdateEvent(entity, entityMetadata);
        publisher.publishEvent(before);

        S savedEntity = this.<S>save(entityMetadata, (S) (before.getSource()), id, file);

        AfterRepoUpdateEvent after = new AfterRepoUpdateEvent(savedEntity, entityMetadata);
        publisher.publishEvent(after);

        return (S) after.getSource();
    }

    private <S extends JsonNode> S save(EntityMetadata entityMetadata, S entity, String id) {
        // Only ObjectNode entities can be saved; any other JsonNode fails this assert with
        // IllegalArgumentException. The same instance is returned after persist has mutated it.
        Assert.isInstanceOf(ObjectNode.class, entity, "Invalid entity type");
        persist(entityMetadata, (ObjectNode) entity, id);
        return entity;
    }

    private <S extends JsonNode> S save(EntityMetadata entityMetadata, S entity, String id, byte[] file) {
        Assert.isInstanceOf(ObjectNode.class, entity, "Invalid entity type");
        ObjectNode objectNode = (ObjectNode) entity;
        // Replaces any existing value under the file data property with the bytes as a binary
        // node.
        objectNode.set(entityMetadata.getFileDataProperty(), BinaryNode.valueOf(file));
        persist(entityMetadata, objectNode, id);
        return entity;
    }

    @Override
    public void configure(EntityMetadata entityMetadata, final JsonNode options) {
        // Runs only when the collection does not yet exist, so the options never alter an existing
        // collection. Missing fields default to 0 or false; for example
        // {"capped":true,"size":1048576} gives a capped collection of that size with maxDocuments
        // 0.
        if (!mongoTemplate.collectionExists(entityMetadata.getCollection())) {
            CollectionOptions cOptions = new CollectionOptions(options.path("size").asInt(), options.path("maxDocuments").asInt(),
                    options.path("capped").asBoolean());
            mongoTemplate.createCollection(entityMetadata.getCollection(), cOptions);
        }
    }

    @Override
    public void dropIndex(final String collection, JsonNode keys) {
        try {
            // Nothing happens when the collection is missing. Unparsable keys throw
            // DATABASE_UNABLE_TO_PARSE_INDEX. Driver errors and unsupported index types are logged
            // and swallowed, so dropping an absent index does not fail the caller.
            if (mongoTemplate.collectionExists(collection)) {
                BasicDBObject dbObjectKeys = MAPPER.treeToValue(keys, BasicDBObject.class);
                dropIndex(collection, keys, dbObjectKeys);
            }
        } catch (JsonProcessingException e) {
            LOGGER.info("Unable to parse index keys: {} ", keys);
            throw new MtpCoreRuntimeException(e, MtpCoreError.DATABASE_UNABLE_TO_PARSE_INDEX);
        } catch (MongoException | UnsupportedOperationException e) {
            LOGGER.error("Unable to delete index, probably it does not exists with keys: " + keys, e);
        }
    }

    @Override
    public void createIndex(final EntityMetadata entityMetadata, final JsonNode keys, final JsonNode options) {
        Assert.notNull(keys, "The keys must not be null!");
        try {
            // Every slash in the key JSON text becomes a dot, so nested paths can be written with
            // slashes, e.g. {"address/city":1} becomes {"address.city":1}.
            String adjustedKeys = keys.toString().replace(FORWARD_SLASH, DOT);
            BasicDBObject dbObjectKeys = MAPPER.readValue(adjustedKeys, BasicDBObject.class);
            BasicDBObject dbObjectOptions = new BasicDBObject();
            if (options != null) {
                // Options are parsed by the driver's JSON parser; with no options the index is
                // created with an empty options document.
                dbObjectOptions = (BasicDBObject) JSON.parse(options.toString());
            }
            mongoTemplate.getCollection(entityMetadata.getCollection()).createIndex(dbObjectKeys, dbObjectOptions);
        } catch (JsonProcessingException e) {
            LOGGER.info("Unable to parse index keys: {} with options: {}", keys, options);
            throw new MtpCoreRuntimeException(e, MtpCoreError.DATABASE_UNABLE_TO_PARSE_INDEX);
        } catch (Exception ex) {
            // Any failure other than a key parse error is only logged, so the method can return
            // without the index having been created.
            LOGGER.info("Unable to create index", ex);
        }
    }

    @Override
    public GridFSDBFile findOne(final Query query) {
        // GridFS calls pass through unchanged, with no type or tenant criteria and no events.
        return this.gridFsTemplate.findOne(query);
    }

    @Override
    public GridFSFile store(final InputStream content, final String filename, final String contentType, final Object metadata) {
        return this.gridFsTemplate.store(content, filename, contentType, metadata);
    }

    @Override
    public void delete(final Query query) {
        this.gridFsTemplate.delete(query);
    }

    @Override
    public void deleteResourceProperty(EntityMetadata entityMetadata, final Filter filter, final String propertyName) {
        Query query = getFilterQuery(entityMetadata, null, filter);
        Update update = new Update();
        // $unset through updateMulti removes the property from every document matching the filter,
        // type and tenant, without events.
        update.unset(propertyName);
        mongoTemplate.updateMulti(query, update, entityMetadata.getCollection());
    }

    @Override
    public void setResourceProperty(EntityMetadata entityMetadata, final Filter filter, final String propertyName, final Object propertyValue) {
        Query query = getFilterQuery(entityMetadata, null, filter);
        Update update = new Update();
        // $set through updateMulti writes the same value to every matching document, without
        // events.
        update.set(propertyName, propertyValue);
        mongoTemplate.updateMulti(query, update, entityMetadata.getCollection());
    }

    private <S extends ObjectNode> void persist(EntityMetadata entityMetadata, S entity, String id) {
        if (id != null) {
            // Mutates the caller's node: the given id replaces whatever the id property held.
            entity.put(entityMetadata.getIdProperty(), id);
        }

        try {
            // The entity's id property name is set on CustomMongoTemplate for this save. It is
            // reset to null in finally, so the value does not outlive the save even when save
            // throws.
            CustomMongoTemplate.ID_PROPERTY.set(entityMetadata.getIdProperty());
            mongoTemplate.save(entity, entityMetadata.getCollection());
        } finally {
            CustomMongoTemplate.ID_PROPERTY.set(null);
        }
    }

    private void dropIndex(final String collection, JsonNode keys, BasicDBObject dbObjectKeys) {
        try {
            // Drops the index by its key document first. If that throws
            // UnsupportedOperationException, it drops by the name rebuilt from the fields.
            mongoTemplate.getCollection(collection).dropIndex(dbObjectKeys);
        } catch (UnsupportedOperationException e) {
            LOGGER.error("Unable to delete index, check if the index name is invalid and retry. keys: " + keys, e);
            // If rebuilding the name itself throws UnsupportedOperationException, the public
            // dropIndex catches and logs it.
            mongoTemplate.getCollection(collection).dropIndex(getIndexNameFromIndexFields(dbObjectKeys));
        }
    }

    /**
     * Joins each field and its type with underscores in key order. For example {a:1, b:-1} gives
     * "a_1_b_-1" and {loc:"2dsphere"} gives "loc_2dsphere". A string type outside the listed ones
     * throws UnsupportedOperationException. A value that is neither Integer nor String adds only
     * "field_".
     */
    private String getIndexNameFromIndexFields(final DBObject index) {
        StringBuilder indexName = new StringBuilder();
        for (String keyNames : index.keySet()) {
            if (indexName.length() != 0) {
                indexName.append('_');
            }
            indexName.append(keyNames).append('_');
            Object keyType = index.get(keyNames);
            if (keyType instanceof Integer) {
                indexName.append(((Integer) keyType).intValue());
            } else if (keyType instanceof String) {
                List<String> validIndexTypes = Arrays.asList("2d", "2dsphere", "text", "geoHaystack", "hashed");
                if (!validIndexTypes.contains(keyType)) {
                    throw new UnsupportedOperationException("Unsupported index type: " + keyType);
                } else {
                    indexName.append(((String) keyType).replace(' ', '_'));
                }
            }
        }
        return indexName.toString();
    }
}

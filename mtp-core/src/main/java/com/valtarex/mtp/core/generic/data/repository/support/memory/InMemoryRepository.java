/*
 * Stores JSON entities of one metadata-defined collection in a Hazelcast distributed map keyed by
 * id, optionally backed by a MongoDB map store. The constructor first shapes the map's Hazelcast
 * configuration from the collection's repository settings and only then obtains the map, so those
 * settings take effect. Reads filter with JsonSQLPredicate and page through Hazelcast
 * PagingPredicate, ordered by a comparator chain built from the Spring Sort. Writes validate
 * against the merged schema, stamp audit fields and set the entry. Operations with no in-memory
 * form log and throw a method-not-allowed error.
 */
package com.valtarex.mtp.core.generic.data.repository.support.memory;

import com.valtarex.mtp.core.config.CacheConfiguration;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.SecurityUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.hazelcast.config.CacheDeserializedValues;
import com.hazelcast.config.EvictionPolicy;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MapStoreConfig;
import com.hazelcast.config.MaxSizeConfig;
import com.hazelcast.core.IMap;
import com.hazelcast.query.PagingPredicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.util.comparator.CompoundComparator;

public class InMemoryRepository implements GenericRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(InMemoryRepository.class);
	private static final String REQUEST_METHOD_NOT_SUPPORTED = "Request method not supported";
	/*
	 * mapStore configuration
	 */
	protected static final String MAP_STORE = "mapStore";
	protected static final String ENABLED = "enabled";
	protected static final String WRITE_BATCH_SIZE = "writeBatchSize";
	protected static final String WRITE_COALESCING = "writeCoalescing";
	protected static final String WRITE_DELAY_SECONDS = "writeDelaySeconds";
	/*
	 * map configuration
	 */
	private static final String MTP_REPOSITORY_PREFIX = "mtp.repository.";
	protected static final String MAX_SIZE = "maxSize";
	protected static final String TYPE = "type"; // used by MAX_SIZE
	protected static final String SIZE = "size"; // used by MAX_SIZE
	protected static final String EVICTION_POLICY = "evictionPolicy";
	protected static final String MAX_IDLE_SECONDS = "maxIdleSeconds";

	private static final String DASH = "-";
	private static final String EMPTY = "";

	private MetaDataDefinition metaDataDefinition;
	private SchemaValidator validator;

	/**
	 * Distributed map named from the collection, e.g. collection orders gives
	 * mtp.repository.orders; keys are entity ids as text, values the full JSON documents.
	 */
	private IMap<String, JsonNode> memoryMap;

	public InMemoryRepository(MetaDataDefinition metaDataDefinition, SchemaValidator validator,
			MongoTemplate mongoTemplate) {
		this.validator = validator;
		this.metaDataDefinition = metaDataDefinition;
		String mapName = MTP_REPOSITORY_PREFIX + metaDataDefinition.getCollection();
		// Configuration must be adjusted before getMap, since the map is created with the settings
		// registered for its name at that point.
		initConfig(mongoTemplate, mapName);
		memoryMap = CacheConfiguration.getHazelcastInstance().getMap(mapName);
	}

	/**
	 * Mutates the MapConfig Hazelcast holds for mapName. With no repository configuration nothing
	 * is changed and the map keeps Hazelcast's settings for that name.
	 */
	private void initConfig(MongoTemplate mongoTemplate, String mapName) {
		MapConfig mapConfig = CacheConfiguration.getHazelcastInstance().getConfig().getMapConfig(mapName);
		JsonNode car = metaDataDefinition.getRepositoryConfiguration();
		if (car != null) {
			if (car.hasNonNull(MAP_STORE)) {
				JsonNode mapStore = car.path(MAP_STORE);
				MapStoreConfig mapStorConfig = new MapStoreConfig();
				GenericMapStore genericMapStore = new GenericMapStore(mongoTemplate, mapName);
				mapStorConfig.setImplementation(genericMapStore);
				// Missing keys fall back to Jackson defaults: enabled and writeCoalescing become
				// false, batch size 1000 and write delay 0, which in Hazelcast means each write
				// reaches the store synchronously.
				mapStorConfig.setEnabled(mapStore.path(ENABLED).asBoolean());
				int writeBatchSize = mapStore.path(WRITE_BATCH_SIZE).asInt(1000);
				mapStorConfig.setWriteBatchSize(writeBatchSize);
				mapStorConfig.setWriteCoalescing(mapStore.path(WRITE_COALESCING).asBoolean());
				int writeDelaySeconds = mapStore.path(WRITE_DELAY_SECONDS).asInt(0);
				mapStorConfig.setWriteDelaySeconds(writeDelaySeconds);
				mapConfig.setMapStoreConfig(mapStorConfig);
			}
			/*
			 * set max size policy type and size at which eviction is triggered
			 */
			JsonNode maxSize = car.path(MAX_SIZE);
			if (maxSize.isObject()) {
				JsonNode type = maxSize.path(TYPE);
				JsonNode size = maxSize.path(SIZE);
				MaxSizeConfig msc = mapConfig.getMaxSizeConfig();
				if (type.isTextual()) {
					// valueOf needs the exact enum constant name, e.g. PER_NODE; any other text
					// throws IllegalArgumentException and the repository is not constructed.
					msc.setMaxSizePolicy(MaxSizeConfig.MaxSizePolicy.valueOf(type.asText()));
				}
				// Only a JSON integer is taken; a size given as text such as "5000" is ignored and
				// the existing size kept.
				if (size.isInt()) {
					msc.setSize(size.asInt());
				}
				mapConfig.setMaxSizeConfig(msc);
			}
			/*
			 * always cache deserialized values
			 */
			mapConfig.setCacheDeserializedValues(CacheDeserializedValues.ALWAYS);
			/*
			 * eviction policy given by its Hazelcast name
			 */
			JsonNode evictionPolicy = car.path(EVICTION_POLICY);
			if (evictionPolicy.isTextual()) {
				// Same exact-name rule as the max size type, e.g. LRU; an unknown name throws.
				mapConfig.setEvictionPolicy(EvictionPolicy.valueOf(evictionPolicy.asText()));
			}
			/*
			 * The maximum number of seconds for each entry to stay idle in the map before it is evicted.
			 */
			JsonNode maxIdleSeconds = car.path(MAX_IDLE_SECONDS);
			// Applied only when given as a JSON integer; otherwise the configured idle time is
			// left unchanged.
			if (maxIdleSeconds.isInt()) {
				mapConfig.setMaxIdleSeconds(maxIdleSeconds.asInt());
			}
		}
	}

	@Override
	public MetaDataDefinition getMetaDataDefinition() {
		return metaDataDefinition;
	}

	@Override
	public Page<JsonNode> findAll(Pageable pageable, Filter filter) {
		List<JsonNode> values = findByPageAndFilter(pageable, filter);
		// The total is the number of entries that match the filter.
		JsonSQLPredicate predicate = getJsonSQLPredicate(filter);
		// Counting runs a second query over the map: without a query it uses the whole map size,
		// otherwise the number of matching keys. E.g. 25 matching entries with page size 10 and
		// page 2 give 5 values and a total of 25.
		long total = predicate == null ? memoryMap.size() : memoryMap.keySet(predicate).size();
		return new PageImpl<>(new ArrayList<>(values), pageable, total);
	}

	private List<JsonNode> findByPageAndFilter(Pageable pageable, Filter filter) {

		JsonSQLPredicate predicate = getJsonSQLPredicate(filter);
		CompoundComparator<Map.Entry> comparator = buildFindAllComparator(pageable);

		// Without a query the inner predicate is null. Page numbers are zero-based in both Spring
		// and Hazelcast, so getPageNumber passes through unchanged.
		PagingPredicate pagingPredicate = new PagingPredicate(predicate, comparator, pageable.getPageSize());
		pagingPredicate.setPage(pageable.getPageNumber());

		return new ArrayList<JsonNode>(memoryMap.values(pagingPredicate));
	}

	/**
	 * Returns null when the filter has no JsonPath query or an empty one; callers read null as no
	 * restriction. The filter itself must not be null.
	 */
	private JsonSQLPredicate getJsonSQLPredicate(Filter filter) {
		JsonSQLPredicate predicate = null;
		if (filter.getJsonPathQuery() != null && !filter.getJsonPathQuery().isEmpty()) {
			predicate = new JsonSQLPredicate(filter.getJsonPathQuery());
		}
		return predicate;
	}

	@Override
	public Page<JsonNode> findAll(Pageable pageable, Filter filter, long maxQueryLimit) {
		// Gives the same page as the two-argument form.
		return findAll(pageable, filter);
	}

	@Override
	public List<JsonNode> find(Pageable pageable, Filter filter) {
		return findByPageAndFilter(pageable, filter);
	}

	@Override
	public List<JsonNode> find(Filter filter) {
		JsonSQLPredicate predicate = getJsonSQLPredicate(filter);
		if (predicate == null) {
			// Without a query every value in the map is copied out.
			return new ArrayList<JsonNode>(memoryMap.values());
		}
		return new ArrayList<JsonNode>(memoryMap.values(predicate));
	}

	@Override
	public JsonNode findOne(String id, Filter filter) {
		return memoryMap.get(id);
	}

	@Override
	public Iterable<JsonNode> findAll(Sort sort) {
		// This and the other unsupported operations log the same message and throw
		// MtpCoreRuntimeException with HTTP_METHOD_NOT_ALLOWED.
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public <S extends JsonNode> S create(S entity) {
		// Validation runs before the audit fields and any generated id are added, so the schema
		// sees the entity as supplied.
		validateEntity(entity, SchemaValidator.ValidationLevel.CREATE);
		((ObjectNode) entity).set("_createdBy", new TextNode(SecurityUtils.getPrincipalUserName()));
		((ObjectNode) entity).set("_createdDateTime", new TextNode(MtpI18n.getDateTime()));
		// A missing id property reads as empty text, which triggers a generated id: a random UUID
		// with its dashes removed, 32 hex characters instead of 36, also written back into the
		// entity.
		String id = entity.path(metaDataDefinition.getIdProperty()).asText();
		if (id == null || id.isEmpty()) {
			id = UUID.randomUUID().toString().replaceAll(DASH, EMPTY);
			((ObjectNode) entity).set(metaDataDefinition.getIdProperty(), new TextNode(id));// add generated id entry to the json node
		}
		// set stores without returning the previous value; an existing entry with the same id is
		// replaced.
		memoryMap.set(id, entity);
		return entity;
	}

	@Override
	public <S extends JsonNode> void bulkCreate(List<S> entities) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public <S extends JsonNode> S update(S entity, String id) {
		((ObjectNode) entity).set("_modifiedBy", new TextNode(SecurityUtils.getPrincipalUserName()));
		((ObjectNode) entity).set("_modifiedDateTime", new TextNode(MtpI18n.getDateTime()));
		// Unlike create, the audit fields are set before validation, so they are part of what the
		// schema checks.
		validateEntity(entity, SchemaValidator.ValidationLevel.UPDATE);
		// The entry is stored under the given id, whatever id the entity body carries.
		memoryMap.set(id, entity);
		return entity;
	}

	@Override
	public JsonNode findOne(String id) {
		return memoryMap.get(id);
	}

	@Override
	public boolean exists(String id) {
		return memoryMap.containsKey(id);
	}

	@Override
	public boolean exists(Filter filter) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public Iterable<JsonNode> findAll() {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public Iterable<JsonNode> findAll(Iterable<String> ids) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public long count() {
		// Number of entries in the whole map, with no filter applied.
		return (long) memoryMap.size();
	}

	@Override
	public void delete(String id) {
		memoryMap.delete(id);
	}

	@Override
	public void delete(JsonNode entity) {
		// An entity without a non-null id is ignored and nothing is removed.
		if (entity.hasNonNull(metaDataDefinition.getIdProperty())) {
			memoryMap.delete(entity.get(metaDataDefinition.getIdProperty()).asText());
		}
	}

	@Override
	public void delete(Filter filter) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public void deleteAll() {
		memoryMap.clear();
	}

	protected <S extends JsonNode> void validateEntity(S entity, SchemaValidator.ValidationLevel validationLevel) {
		// Skipped when no validator was supplied or the collection has no merged schema; otherwise
		// removeTransientProperties is applied to the entity before validateJson.
		if (validator != null) {
			if (metaDataDefinition.getMergedSchema() != null) {
				JsonNode schemaNode = metaDataDefinition.getMergedSchema();
				validator.removeTransientProperties(schemaNode, entity);
				validator.validateJson(schemaNode, entity, validationLevel);
			}
		}
	}

	@Override
	public void deleteResourceProperty(Filter filter, String propertyName) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public ArrayNode distinct(Filter filter, String field) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public ArrayNode aggregate(ArrayNode pipeline) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public long count(Filter filter) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public long count(Filter filter, long maxQueryLimit) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	@Override
	public void setResourceProperty(Filter filter, String propertyName, Object propertyValue) {
		LOGGER.info(REQUEST_METHOD_NOT_SUPPORTED);
		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
	}

	/**
	 * Generate CompoundComparator from the Page's sort arguments.
	 * Note: Sorting is only supported for comparing 1 level deep, case-sensitive and with native null handling.
	 */
	private CompoundComparator<Map.Entry> buildFindAllComparator(Pageable pageable) {
		// Each Sort order adds one property comparator in order, and CompoundComparator consults
		// them in turn until one returns nonzero. E.g. sort by name descending, then age
		// ascending, orders by name first and breaks ties by age.
		CompoundComparator<Map.Entry> comparator = new CompoundComparator<>();
		Sort sort = pageable.getSort();

		if (sort != null) {
			for (Sort.Order order : sort) {
				// A dotted path such as address.city, case-insensitive ordering or any null
				// handling other than NATIVE stops the query with UnsupportedOperationException.
				if (order.getProperty().indexOf('.') > -1) {
					throw new UnsupportedOperationException("Embedded fields not implemented: " + order);
				}
				if (order.isIgnoreCase()) {
					throw new UnsupportedOperationException("Ignore case not implemented: " + order);
				}
				if (Sort.NullHandling.NATIVE != order.getNullHandling()) {
					throw new UnsupportedOperationException("Null handling not implemented: " + order);
				}
				JsonNodePropertyComparator jsonNodePropertyComparator = new JsonNodePropertyComparator(order.getProperty(), order.isAscending());
				comparator.addComparator(jsonNodePropertyComparator);
			}
		}

		// Added last so it decides only when every sort property compares equal, which also covers
		// an empty Sort.
		comparator.addComparator(new DefaultPagingPredicateComparator());
		return comparator;
	}
}

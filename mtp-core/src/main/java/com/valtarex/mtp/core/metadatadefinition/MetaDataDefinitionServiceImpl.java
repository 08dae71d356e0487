/*
 * Keeps metadata definitions in a distributed Hazelcast map taken from the Spring cache manager,
 * and answers lookups through local Guava loading caches that query that map with predicates.
 * postConstruct must run before any other call: it fetches the map, indexes the queried
 * attributes, builds every local cache and registers a listener that empties them all on any entry
 * change. Definitions enter through createAndPut, which merges the JSON model's schema before
 * deserializing and storing it; reset feeds every model of the "metadatadefinitions" domain
 * service through createAndPutIfMissing. Writes here also clear the local caches directly, so
 * lookups on this node do not wait for the map event.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.generic.service.support.MapListenerServiceFactoryImpl;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.valtarex.mtp.core.schema.SchemaMerge;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.IMap;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryRemovedListener;
import com.hazelcast.map.listener.EntryUpdatedListener;
import com.hazelcast.query.EntryObject;
import com.hazelcast.query.Predicate;
import com.hazelcast.query.PredicateBuilder;
import com.hazelcast.query.SqlPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class MetaDataDefinitionServiceImpl implements MetaDataDefinitionServiceInternal {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(MetaDataDefinitionServiceImpl.class);

	/**
	 * Name of the Spring cache whose native cache postConstruct casts to a Hazelcast IMap.
	 */
	private static final String MTP_MODEL_DEFINITIONS_CACHE = "mtp.metadata.definitions";

	@Autowired
	private HandlerUtils handlerUtils;

	/**
	 * Distributed map from definition id to definition; every local cache below loads from it and
	 * is emptied on any change to it.
	 */
	private IMap<String, MetaDataDefinitionData> metaDataDefinitionCache;

	@Autowired
	private DomainServiceFactoryInternal serviceFactory;
	
	@Autowired
	private SchemaMerge schemaMerge;
	
	@Autowired
	private CacheManager cacheManager;

	@Autowired
	private PluginStateService pluginStateService;

	@Autowired
	private GenericRepositoryFactory repoFactory;

	/**
	 * Built in postConstruct; reset registers it on the map as an entry listener with values, and
	 * clearListeners removes its listeners.
	 */
	private MapListenerServiceFactoryImpl mapListenerServiceFactory;

	/**
	 * Registration id of mapListenerServiceFactory on the map; non-null means it is registered, so
	 * a repeated reset does not add it twice.
	 */
	private String entryListenerId = null;

	/**
	 * Results are wrapped in Optional because Guava loading caches cannot hold null; a miss is
	 * cached as empty until the next invalidation.
	 */
	private LoadingCache<String, Optional<MetaDataDefinitionData>> getMetaDataDefinitionByPath = null;
	
	private LoadingCache<String, Optional<MetaDataDefinitionData>> getModelByModelType = null;

	private LoadingCache<String, Optional<MetaDataDefinitionData>> getServiceByModelType = null;

	private LoadingCache<RelationshipKey, Collection<MetaDataDefinitionData>> getRelationshipModels = null;

	private LoadingCache<String, Collection<MetaDataDefinitionData>> getMetaDataDefinitions = null;

	private LoadingCache<String, Collection<MetaDataDefinitionData>> getDependents = null;
	
	private LoadingCache<String, Optional<MetaDataDefinitionData>> getModelById = null;

	/**
	 * Lookup key that compares the hierarchy arrays by content, since arrays alone use identity
	 * equality; order counts, so ["a","b"] and ["b","a"] are separate entries.
	 */
	private static class RelationshipKey {

		private String[] hierarchy;

		public RelationshipKey(String[] hierarchy) {
			this.hierarchy = hierarchy;
		}

		public String[] getHierarchy() {
			return hierarchy;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(hierarchy);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if ((obj == null) || (getClass() != obj.getClass())) {
				return false;
			}
			final RelationshipKey other = (RelationshipKey) obj;

			if (!Arrays.equals(hierarchy, other.hierarchy)) {
				return false;
			}
			return true;
		}

	}

	// Drops the local lookup caches whenever the distributed map changes
	private final class LocalCacheInvalidate
			implements EntryAddedListener, EntryRemovedListener, EntryUpdatedListener {

		@Override
		public void entryAdded(EntryEvent event) {
			clearInternalCaches();
		}

		@Override
		public void entryUpdated(EntryEvent event) {
			clearInternalCaches();

		}

		@Override
		public void entryRemoved(EntryEvent event) {
			clearInternalCaches();

		}

	}

	@PostConstruct
	public void postConstruct() {
		// The cast assumes the cache manager is backed by Hazelcast.
		metaDataDefinitionCache = (IMap) cacheManager.getCache(MTP_MODEL_DEFINITIONS_CACHE).getNativeCache();
		
		// Unordered indexes on exactly the attributes the predicate loaders below filter on.
		metaDataDefinitionCache.addIndex("serviceConfiguration.path", false);
		metaDataDefinitionCache.addIndex("serviceConfiguration.relationConfiguration.sourcePath", false);
		metaDataDefinitionCache.addIndex("serviceConfiguration.relationConfiguration.targetPath", false);
		metaDataDefinitionCache.addIndex("modelConfiguration.modelType", false);

		mapListenerServiceFactory = new MapListenerServiceFactoryImpl(cacheManager, repoFactory, handlerUtils, pluginStateService);
		
		// The caches are built before the listener at the end is registered, because its callbacks
		// call clearInternalCaches, which needs all seven caches non-null.
		getMetaDataDefinitionByPath = buildGetMetaDataDefinitionByPathCache();

		getModelByModelType = buildGetModelByModelTypeCache();

		getServiceByModelType = buildGetServiceByModelTypeCache();

		getRelationshipModels = buildGetRelationshipModelsCache();

		getMetaDataDefinitions = buildGetMetaDataDefinitionsCache();

		getDependents = buildGetDependentsCache();

		getModelById = buildGetModelByIdCache();

		// False asks for events without values, since the listener only needs to know that
		// something changed.
		metaDataDefinitionCache.addEntryListener(new LocalCacheInvalidate(), false);
	}

	@Override
	public void reset() {
		LOGGER.info("Initializing MetaDataDefinition Cache!");
		if (this.entryListenerId == null) {
			this.entryListenerId = metaDataDefinitionCache.addEntryListener(mapListenerServiceFactory, true);
		}
		
		DomainService mdService = serviceFactory.getInternal("metadatadefinitions");

		// Ids already in the map keep their entry and only get their map listeners added again;
		// new ids are merged and stored.
		mdService.forEach(null, model -> createAndPutIfMissing(model));
	}

	@Override
	public void clear() {
		// LocalCacheInvalidate stays registered; clearInternalCaches is still called directly so
		// the local caches are empty as soon as this returns.
		clearListeners();
		metaDataDefinitionCache.clear();
		clearInternalCaches();
	}
	
	@Override
	public MetaDataDefinitionData getMetaDataDefinitionByPath(String path) {
		// A null path returns null instead of reaching the cache, which rejects null keys.
		if (path == null)
			return null;
		return getMetaDataDefinitionByPath.getUnchecked(path).orElse(null);
	}

	@Override
	public MetaDataDefinitionData getModelById(String id) {
		// Unlike the path and model type lookups, a null id fails with IllegalArgumentException.
		Assert.notNull(id, "Id must not be null!");
		return getModelById.getUnchecked(id).orElse(null);
	}

	@Override
	public MetaDataDefinitionData deleteModelById(String id) {
		Assert.notNull(id, "Id must not be null!");
		MetaDataDefinitionData result = metaDataDefinitionCache.remove(id);
		// Caches are cleared only when an entry was actually removed.
		if (result != null) {
			clearInternalCaches();
		}
		return result;
	}
	
	@Override
	public MetaDataDefinitionData getModelByModelType(String modelType) {
		if (modelType == null)
			return null;
		return getModelByModelType.getUnchecked(modelType).orElse(null);
	}
	
	@Override
	public MetaDataDefinitionData getServiceByModelType(String modelType) {
		if (modelType == null)
			return null;
		return getServiceByModelType.getUnchecked(modelType).orElse(null);
	}

	@Override
	public Collection<MetaDataDefinitionData> getRelationshipModels(List<String> hirerachyPaths) {
		Assert.notNull(hirerachyPaths, "Hirearchy paths must not be null!");
		// An empty list returns an empty result without querying; otherwise the list becomes an
		// array key.
		if (!hirerachyPaths.isEmpty()) {
			return getRelationshipModels.getUnchecked(
					new RelationshipKey(hirerachyPaths.toArray(new String[hirerachyPaths.size()])));
		}
		return Collections.emptyList();
	}

	@Override
	public Collection<MetaDataDefinitionData> getMetaDataDefinitions(String sqlQuery) {
		Assert.notNull(sqlQuery, "SQL query must not be null!");
		// Entries are keyed by the exact query text, so equivalent queries spelled differently are
		// cached separately; a query that fails to parse surfaces from getUnchecked as an
		// unchecked exception.
		return getMetaDataDefinitions.getUnchecked(sqlQuery);
	}
	
	@Override
	public Collection<MetaDataDefinitionData> getDependents(String id) {
		// A null id yields an empty list rather than an exception.
		if (id == null) {
			return Collections.emptyList();
		}

		return getDependents.getUnchecked(id);
	}
	
	@Override
	public MetaDataDefinitionData update(JsonNode model) {
		// The model must carry an "id" field; JsonNode.get returns null when it is missing, so
		// asText would throw.
		String id = model.get("id").asText();
		LOGGER.debug("Updating {} model into cache!", id);
		// The old entry is removed first. If createAndPut then fails, the old entry is put back
		// and this returns null.
		MetaDataDefinitionData old = deleteModelById(id);
		MetaDataDefinitionData created = createAndPut(model);
		// When neither an old entry nor a new one exists, nothing is restored and null is
		// returned.
		if (created == null && old != null) {
			metaDataDefinitionCache.put(id, old);
			clearInternalCaches();
		}
		return created;
	}

	@Override
	public MetaDataDefinitionData createAndPutIfMissing(JsonNode model) {
		String id = model.get("id").asText();
		// Returns the new definition only when the id was absent; an existing id gets its
		// listeners re-added and null is returned, so null alone does not signal failure.
		MetaDataDefinitionData mds = getModelById(id);
		if (null == mds) {
			return createAndPut(model);
		} else {
			addMapListeners(mds);
		}
		return null;
	}

	@Override
	public MetaDataDefinitionData createAndPut(JsonNode model) {
		MetaDataDefinitionData mddata = null;
		ObjectMapper mapper = new ObjectMapper();

		try {
			// The merged schema, not the raw model, is both deserialized and kept on the
			// definition.
			JsonNode mergedSchema = schemaMerge.mergeSchema(model);
			mddata = mapper.treeToValue(mergedSchema, MetaDataDefinitionData.class);
			mddata.setMergedSchema(mergedSchema);
			LOGGER.info("Loading {} model into cache!", mddata.getId());
			metaDataDefinitionCache.put(mddata.getId(), mddata);
			clearInternalCaches();
		} catch (Exception e) {
			LOGGER.error("Error loading model:" + model.toString(), e);
			mddata = null;
		}

		return mddata;
	}
	
	@Override
	public void removeMapListeners(MetaDataDefinitionData mds) {
		mapListenerServiceFactory.removeListeners(mds);
	}

	@Override
	public void addMapListeners(MetaDataDefinitionData mds) {
		mapListenerServiceFactory.addListeners(mds);
	}
	
	private void clearListeners() {
		// Detaches every listener the factory added, then the factory's own map registration,
		// resetting the id so a later reset registers it again.
		if (mapListenerServiceFactory != null) {
			mapListenerServiceFactory.removeAll();
		}
		
		if (this.entryListenerId != null) {
			metaDataDefinitionCache.removeEntryListener(this.entryListenerId);
			this.entryListenerId = null;
		}
	}

	private void clearInternalCaches() {
		// All seven caches are invalidated together, because each may hold results derived from
		// any entry in the map.
		getMetaDataDefinitionByPath.invalidateAll();
		getModelByModelType.invalidateAll();
		getServiceByModelType.invalidateAll();
		getRelationshipModels.invalidateAll();
		getMetaDataDefinitions.invalidateAll();
		getDependents.invalidateAll();
		getModelById.invalidateAll();
	}
	
	private LoadingCache<String, Optional<MetaDataDefinitionData>> buildGetModelByIdCache() {
		return CacheBuilder.newBuilder().maximumSize(10000).build(
				new CacheLoader<String, Optional<MetaDataDefinitionData>>() {
					@Override
					public Optional<MetaDataDefinitionData> load(String id) throws Exception {
						// ofNullable lets absent ids be cached as empty.
						return Optional.ofNullable(metaDataDefinitionCache.get(id));
					}
				});
	}
	
	private LoadingCache<String, Collection<MetaDataDefinitionData>> buildGetDependentsCache() {
		return CacheBuilder.newBuilder().maximumSize(10000).build(
				new CacheLoader<String, Collection<MetaDataDefinitionData>>() {
					public Collection<MetaDataDefinitionData> load(String id) throws Exception {
						// Holds whatever MetaDataDefinitionFilterDependencies matches for the id,
						// copied into a list that the cache keeps.
						return new ArrayList<>(
								metaDataDefinitionCache.values(new MetaDataDefinitionFilterDependencies(id)));
					}
				});
	}

	private LoadingCache<String, Collection<MetaDataDefinitionData>> buildGetMetaDataDefinitionsCache() {
		return CacheBuilder.newBuilder().maximumSize(10000).build(
				new CacheLoader<String, Collection<MetaDataDefinitionData>>() {
					@Override
					public Collection<MetaDataDefinitionData> load(String sqlQuery) throws Exception {
						// SqlPredicate parses the query text against the stored definitions'
						// attributes.
						return new ArrayList<>(metaDataDefinitionCache.values(new SqlPredicate(sqlQuery)));
					}
				});
	}

	private LoadingCache<RelationshipKey, Collection<MetaDataDefinitionData>> buildGetRelationshipModelsCache() {
		return CacheBuilder.newBuilder().maximumSize(10000).build(
				new CacheLoader<RelationshipKey, Collection<MetaDataDefinitionData>>() {
					public Collection<MetaDataDefinitionData> load(RelationshipKey key) throws Exception {
						String[] hier = key.getHierarchy();
						EntryObject e = new PredicateBuilder().getEntryObject();
						// Matches definitions whose relation source or target path is any of the
						// key's paths; for key ["a/b"], a relation with targetPath "a/b" is
						// included.
						Predicate predicate = e.get("serviceConfiguration.relationConfiguration.sourcePath").in(hier)
								.or(e.get("serviceConfiguration.relationConfiguration.targetPath").in(hier));
						return new ArrayList<>(metaDataDefinitionCache.values(predicate));
					}
				});
	}
	
	// Service definitions are the ones of a model type that carry a service path
	private LoadingCache<String, Optional<MetaDataDefinitionData>> buildGetServiceByModelTypeCache() {
		return CacheBuilder.newBuilder().maximumSize(10000).build(
				new CacheLoader<String, Optional<MetaDataDefinitionData>>() {
					public Optional<MetaDataDefinitionData> load(String modelType) throws Exception {
						EntryObject e = new PredicateBuilder().getEntryObject();
						Predicate predicate = e.get("modelConfiguration.modelType").equal(modelType);
						// When several definitions share the model type, the first one the query
						// yields with a non-null service path is taken; each must have a service
						// configuration.
						Collection<MetaDataDefinitionData> ret = metaDataDefinitionCache.values(predicate);
						for (MetaDataDefinitionData data : ret) {
							if (data.getServiceConfiguration().getPath() != null) {
								return Optional.ofNullable(data);
							}
						}
						return Optional.empty();
					}
				});
	}

	// Model definitions are the ones of a model type without a service path
	private LoadingCache<String, Optional<MetaDataDefinitionData>> buildGetModelByModelTypeCache() {
		return CacheBuilder.newBuilder().maximumSize(10000).build(
				new CacheLoader<String, Optional<MetaDataDefinitionData>>() {
					public Optional<MetaDataDefinitionData> load(String modelType) throws Exception {
						EntryObject e = new PredicateBuilder().getEntryObject();
						Predicate predicate = e.get("modelConfiguration.modelType").equal(modelType);
						// Same query as the service lookup; here the first match without a service
						// path is taken.
						Collection<MetaDataDefinitionData> ret = metaDataDefinitionCache.values(predicate);

						for (MetaDataDefinitionData data : ret) {
							if (data.getServiceConfiguration().getPath() == null) {
								return Optional.ofNullable(data);
							}
						}
						return Optional.empty();
					}
				});
	}
	
	private LoadingCache<String, Optional<MetaDataDefinitionData>> buildGetMetaDataDefinitionByPathCache() {
		// Capped at 5000 entries, half the limit of the other caches.
		return CacheBuilder.newBuilder().maximumSize(5000).build(
				new CacheLoader<String, Optional<MetaDataDefinitionData>>() {
					public Optional<MetaDataDefinitionData> load(String path) throws Exception {
						EntryObject e = new PredicateBuilder().getEntryObject();
						Predicate predicate = e.get("serviceConfiguration.path").equal(path);
						Collection<MetaDataDefinitionData> ret = metaDataDefinitionCache.values(predicate);
						// If several definitions share a path, only the first the query yields is
						// returned.
						return ret.isEmpty() ? Optional.empty() : Optional.ofNullable(ret.iterator().next());
					}
				});
	}
}

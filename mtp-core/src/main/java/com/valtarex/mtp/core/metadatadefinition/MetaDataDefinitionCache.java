/*
 * A node-local lookup of metadata definitions held in three concurrent maps: schema id to
 * definition, path to schema id, and schema id to the set of schema ids that enhance it.
 * Definitions enter through cacheMetaDataDefinition, and path lookups go from path to id to
 * definition. Only removal from an enhancer set takes a distributed lock, keyed per schema id; the
 * other operations rely on ConcurrentHashMap.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Component
public class MetaDataDefinitionCache {
 
	
	private Map<String,MetaDataDefinition> schemaIdToDefinitionCache = new ConcurrentHashMap<>();
    private Map<String, String> pathToSchemaIdCache = new ConcurrentHashMap<>();
    private Map<String, Set<String>> schemaIdToEnhanceSchemaIdCache = new ConcurrentHashMap<>();

	private static final String SCHEMAID_MUST_NOT_BE_NULL = "The schemaId must not be null!";
    @Autowired
    private DistributedLockService distributedLockService;
	
	public MetaDataDefinition getMetaDataDefinitionByPath(String path) {
		// deleteMetaDataDefinitionBySchemaId leaves the path entry in place, so a path whose
		// definition was deleted still maps to its id and this returns null.
		if(pathToSchemaIdCache.containsKey(path)) {
			return getMetaDataDefinitionBySchemaId(pathToSchemaIdCache.get(path));
		}
		return null;
	}

	public Set<String> getEnhanceSchemaIdsBySchemaId(String schemaId) {
		// A null result means no set is cached for the id, not that the set is empty.
		return schemaIdToEnhanceSchemaIdCache.get(schemaId);
	}

	public void setEnhanceSchemaIds(String schemaId, Set<String> enhancesSet) {
		// Stores the given set itself, so later removals and additions change this same object.
		schemaIdToEnhanceSchemaIdCache.put(schemaId, enhancesSet);
	}

	public Set<String> removeIdFromSetOfEnhanceSchemaIds(String schemaId, String removeId) {
		Assert.notNull(schemaId, SCHEMAID_MUST_NOT_BE_NULL);
		// The lock name includes the schema id, so removals for different schemas do not wait on
		// each other.
		String distributedLockKey = "enhanceSchema" + schemaId;
		Set<String> idSet;

		try
		{
			distributedLockService.lock(distributedLockKey);
			idSet = getEnhanceSchemaIdsBySchemaId(schemaId);
			if(idSet == null) {
				// With no cached set there is nothing to remove; it returns null, and the finally
				// block still releases the lock.
				return idSet;
			}
			idSet.remove(removeId);
			// The set was already changed in place; putting it back keeps the map entry pointing
			// at it.
			setEnhanceSchemaIds(schemaId, idSet);
		}  finally
		{
			distributedLockService.unlock(distributedLockKey);
		}
		return idSet;
	}

	public Set<String> deleteEnhanceSchemaIds(String schemaId) {
		Assert.notNull(schemaId, SCHEMAID_MUST_NOT_BE_NULL);
		return schemaIdToEnhanceSchemaIdCache.remove(schemaId);
	}
	
	/**
	 * schemaId is required and an empty path is not indexed. A definition that enhances another
	 * schema joins that schema's set of enhancers once the set is computed; a set not computed yet
	 * is left to the repository query.
	 */
	public void cacheMetaDataDefinition(MetaDataDefinition metaDataDefinition) {
		Assert.notNull(metaDataDefinition, "The metaDataDefinition must not be null!");
		
		final String schemaId = metaDataDefinition.getSchemaId();
		final String path = metaDataDefinition.getPath();
		final String enhances = metaDataDefinition.getEnhances();
		Assert.notNull(schemaId, "Unable to obtain schemaId!");
		
		schemaIdToDefinitionCache.put(schemaId, metaDataDefinition);
		if (!StringUtils.isEmpty(path)) {
			pathToSchemaIdCache.put(path, schemaId);
		}
		if (!StringUtils.isEmpty(enhances)) {
			Set<String> enhancesSet = schemaIdToEnhanceSchemaIdCache.get(enhances);
			if (enhancesSet != null) {
				// A plain add on the stored set, taken without the lock that removal uses.
				enhancesSet.add(schemaId);
			}
		}

	}
	
	public void reset() {
		schemaIdToDefinitionCache.clear();
		pathToSchemaIdCache.clear();
		// Each set is emptied before the map is cleared, so a caller still holding one sees it
		// empty.
		for (Set<String> enhancesSet: schemaIdToEnhanceSchemaIdCache.values()) {
			enhancesSet.clear();
		}
		schemaIdToEnhanceSchemaIdCache.clear();
	}
	
	public Collection<MetaDataDefinition> getAllDefinitions() {
		// Returns the map's live values view, which reflects later puts and removes.
		return schemaIdToDefinitionCache.values();
	}
	
	public MetaDataDefinition getMetaDataDefinitionBySchemaId(String schemaId) {
		Assert.notNull(schemaId, SCHEMAID_MUST_NOT_BE_NULL);
		
		return schemaIdToDefinitionCache.get(schemaId);
	}

	public MetaDataDefinition deleteMetaDataDefinitionBySchemaId(String schemaId) {
		Assert.notNull(schemaId, SCHEMAID_MUST_NOT_BE_NULL);

		return schemaIdToDefinitionCache.remove(schemaId);
	}
	

}

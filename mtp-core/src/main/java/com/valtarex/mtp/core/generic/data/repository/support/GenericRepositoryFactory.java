/*
 * Resolves a service path to a repository. It looks up the path's metadata definition, builds
 * either an in-memory repository or a delegator-backed one, and caches the result per path in a
 * concurrent map. Calls after the first for a path skip the lock, while removeRepositoryFromCache
 * and reset drop entries so the next lookup rebuilds from the current definition.
 */
package com.valtarex.mtp.core.generic.data.repository.support;

import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.memory.InMemoryRepository;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

/**
 * Builds and caches, per service path, the repository of the metadata definition of the path: an
 * {@link InMemoryRepository} for repositoryType "inMemory", otherwise a
 * {@link DefaultGenericRepository} over the data access delegator (MongoDB).
 */
@Component
public class GenericRepositoryFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericRepositoryFactory.class);

    private static final String IN_MEMORY = "inMemory";

    @Autowired
    private MetaDataDefinitionRepository metaDataDefinitionRepository;

    @Autowired
    private DataAccessDelegator delegator;

    @Autowired
    private SchemaValidator validator;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Keyed by service path. Entries stay until removed or reset, so a changed definition is only
     * picked up after its entry is evicted.
     */
    private final Map<String, GenericRepository> repositories = new ConcurrentHashMap<>();

    /**
     * The cached repository of the path, built on first use; null when no definition has the path.
     */
    public GenericRepository getGenericRepositoryByPath(String path) {
        // Double-checked lookup: the unlocked get serves cached paths, and the second get under
        // the lock stops two threads from building the same path twice.
        GenericRepository repository = repositories.get(path);
        if (repository == null) {
            synchronized (repositories) {
                repository = repositories.get(path);
                if (repository == null) {
                    MetaDataDefinition definition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(path);
                    if (definition == null) {
                        LOGGER.debug("No metadata definition for path {}", path);
                        // A missing definition is not cached, so a definition added later is found
                        // on the next call.
                        return null;
                    }
                    repository = createRepository(definition);
                    repositories.put(path, repository);
                }
            }
        }
        return repository;
    }

    /**
     * Whether a repository exists, or can be built, for the path.
     */
    public boolean isGenericRepositoryAvailable(String path) {
        // Checks the cache first, then the definition repository; it builds nothing and caches
        // nothing.
        return repositories.containsKey(path) || metaDataDefinitionRepository.findMetaDataDefinitionByPath(path) != null;
    }

    public void removeRepositoryFromCache(String path) {
        repositories.remove(path);
    }

    public void reset() {
        repositories.clear();
    }

    private GenericRepository createRepository(MetaDataDefinition definition) {
        JsonNode repositoryType = definition.getRepositoryType();
        // Only the exact text "inMemory" selects the in-memory repository; a missing or any other
        // repositoryType falls through to the default one.
        if (repositoryType != null && IN_MEMORY.equals(repositoryType.asText())) {
            return new InMemoryRepository(definition, validator, mongoTemplate);
        }
        return new DefaultGenericRepository(definition, delegator, validator);
    }
}

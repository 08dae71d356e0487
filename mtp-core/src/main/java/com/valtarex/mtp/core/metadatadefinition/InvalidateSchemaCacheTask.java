/*
 * A cluster task that clears every node-local cache entry for one schema id: the enhancer set of
 * the schema it enhances, the cached domain service and repository for its path, the cached
 * definition, its own enhancer set and the schema itself. Only schemaId and the base class state
 * travel with the task. On the node that runs it, Spring fills the four transient collaborators
 * through the setters, and execute then uses them.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.core.common.executor.GenericTask;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.schema.SchemaManager;
import com.hazelcast.spring.context.SpringAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;

@SpringAware
public class InvalidateSchemaCacheTask extends GenericTask {

    private static final Logger LOG = LoggerFactory.getLogger(InvalidateSchemaCacheTask.class);
    private static final long serialVersionUID = 7615177005337861688L;

    /**
     * The one field of this class that is serialized with the task; it picks the schema to clear.
     */
    private final String schemaId;

    /**
     * Transient because these are beans of the node that runs the task; they are null after
     * deserialization until Spring injects them.
     */
    private transient DomainServiceFactoryInternal domainServiceFactory;
    private transient GenericRepositoryFactory repositoryFactory;
    private transient MetaDataDefinitionCache metaDataDefinitionCache;
    private transient SchemaManager schemaManager;

    public InvalidateSchemaCacheTask(String schemaId, String correlationId, Authentication authentication) {
        super(correlationId, authentication);
        this.schemaId = schemaId;
    }

    @Override
    public boolean execute() {
        final String id = getSchemaId();
        if (id != null) {
            LOG.debug("Remove from local caches definition with id {}", id);
            // Read before the definition is deleted below, because its enhances id and path are
            // needed to clean the other caches.
            MetaDataDefinition metaDataDefinition = metaDataDefinitionCache.getMetaDataDefinitionBySchemaId(id);
            if (metaDataDefinition != null) {
                if (metaDataDefinition.getEnhances() != null) {
                    // Removes this schema from the enhancer set of the schema it enhances, so that
                    // set stops listing it.
                    metaDataDefinitionCache.removeIdFromSetOfEnhanceSchemaIds(metaDataDefinition.getEnhances(), id);
                }
                // Cached service and repository are keyed by the definition's path, so both are
                // dropped and rebuilt from the new definition on next use.
                domainServiceFactory.removeServiceFromCache(metaDataDefinition.getPath());
                repositoryFactory.removeRepositoryFromCache(metaDataDefinition.getPath());
            }
            // These steps run even when no definition was cached, so the id's enhancer set and
            // schema are cleared either way.
            metaDataDefinitionCache.deleteMetaDataDefinitionBySchemaId(id);
            metaDataDefinitionCache.deleteEnhanceSchemaIds(id);
            schemaManager.removeSchemaById(id);
        }
        // Always reports success; a null id does nothing.
        return true;
    }

    public String getSchemaId() {
        return schemaId;
    }

    @Autowired
    public void setDomainServiceFactory(DomainServiceFactoryInternal domainServiceFactory) {
        this.domainServiceFactory = domainServiceFactory;
    }

    @Autowired
    public void setRepositoryFactory(GenericRepositoryFactory repositoryFactory) {
        this.repositoryFactory = repositoryFactory;
    }

    @Autowired
    public void setMetaDataDefinitionCache(MetaDataDefinitionCache metaDataDefinitionCache) {
        this.metaDataDefinitionCache = metaDataDefinitionCache;
    }

    @Autowired
    public void setSchemaManager(SchemaManager schemaManager) {
        this.schemaManager = schemaManager;
    }

    @Override
    public String toString() {
        return "InvalidateSchemaCacheTask [schemaId=" + schemaId + super.toString() + " ]";
    }

}

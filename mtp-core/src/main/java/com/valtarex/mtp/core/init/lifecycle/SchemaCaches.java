/*
 * Groups resets of schema-related state into four combinations. clearLocal resets, in this order,
 * the core schemas, the metadata definition cache, the repository factory, the domain service
 * factory and the schema manager. Every other method calls clearLocal first and then clears and/or
 * resets the metadata definition service. CoreLifecycle uses clearLocalAndInitDistributed on start
 * and clearLocal on stop.
 */
package com.valtarex.mtp.core.init.lifecycle;

import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionCache;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionServiceImpl;
import com.valtarex.mtp.core.metadatadefinition.coreschemas.CoreSchemasManager;
import com.valtarex.mtp.core.schema.SchemaManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resets the local schema caches and clears or re-initializes the metadata definition service.
 */
@Component
public class SchemaCaches {


    @Autowired
    private MetaDataDefinitionServiceImpl metaDataDefinitionService;
    @Autowired
    private DomainServiceFactory domainServiceFactory;
    @Autowired
    private GenericRepositoryFactory repositoryFactory;
    @Autowired
    private SchemaManager schemaManager;
    @Autowired
    private CoreSchemasManager coreSchemasManager;
    @Autowired
    private MetaDataDefinitionCache metaDataDefinitionCache;


    /**
     * Calls clear on the metadata service without a following reset.
     */
    public void clearLocalAndDistributed() {
        clearLocal();
        metaDataDefinitionService.clear();
    }

    public void clearLocal() {
        coreSchemasManager.reset();
        metaDataDefinitionCache.reset();
        repositoryFactory.reset();
        ((DomainServiceFactoryInternal)domainServiceFactory).reset();
        schemaManager.reset();
    }

    public void clearLocalAndInitDistributed() {
        clearLocal();
        metaDataDefinitionService.reset();
    }


    /**
     * Calls clear on the metadata service, then reset, after the local reset.
     */
    public void clearLocalAndClearAndInitDistributed() {
        clearLocalAndDistributed();
        metaDataDefinitionService.reset();
    }

}

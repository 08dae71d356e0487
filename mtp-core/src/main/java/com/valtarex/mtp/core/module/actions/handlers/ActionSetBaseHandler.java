/*
 * Extends the base handler with lazy access to the ActionSet generic repository. It resolves the
 * repository path from the ActionSet model's service configuration, then caches the repository in
 * a protected field.
 */
package com.valtarex.mtp.core.module.actions.handlers;

import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;

import java.util.Objects;
import java.util.Optional;

public abstract class ActionSetBaseHandler extends ActionBaseHandler {

    
    protected GenericRepositoryFactory genericRepositoryFactory;
    /**
     * Cache for getActionSetRepository; null until a lookup succeeds.
     */
    protected GenericRepository actionSetRepository;

    /**
     * Creates a new handler instance.
     * 
     * @param domainServiceFactory
     *            domain service factory.
     * @param metaDataDefinitionService
     *            metadata definition service.
     * @param genericRepositoryFactory
     *            generic repository factory.
     */
    public ActionSetBaseHandler(DomainServiceFactory domainServiceFactory,
            MetaDataDefinitionService metaDataDefinitionService, GenericRepositoryFactory genericRepositoryFactory) {
        super(domainServiceFactory, metaDataDefinitionService);

        // Throws NullPointerException at construction when the factory is missing.
        Objects.requireNonNull(genericRepositoryFactory);
        this.genericRepositoryFactory = genericRepositoryFactory;
    }

    /**
     * Returns empty and leaves the cache null when metadata has no ActionSet definition, so the
     * next call tries again.
     */
    protected Optional<GenericRepository> getActionSetRepository() {
        Optional<GenericRepository> optional = Optional.ofNullable(actionSetRepository);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(metaDataDefinitionService.getServiceByModelType("ActionSet")) //$NON-NLS-1$
                    .map(schema -> genericRepositoryFactory.getGenericRepositoryByPath(schema.getServiceConfiguration().getPath()));
            actionSetRepository = optional.orElse(null);
        }
        return optional; 
    }

}

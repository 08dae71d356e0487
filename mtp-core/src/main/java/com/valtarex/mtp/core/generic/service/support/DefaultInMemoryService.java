/*
 * Service variant for paths whose repository is an InMemoryRepository; the factory picks it in
 * that case. It adds no behaviour, only the InMemoryService type, and passes every constructor
 * argument unchanged to DefaultDomainService.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.service.InMemoryService;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.schema.SchemaValidator;

import org.springframework.context.ApplicationEventPublisher;

public class DefaultInMemoryService extends DefaultDomainService implements InMemoryService {

    public DefaultInMemoryService(String path, GenericRepository repository, ApplicationEventPublisher publisher, GenericRestConfiguration config,
            SchemaValidator schemaValidator, HandlerUtils handlerUtils, AuditEventManager auditEventManager,
            MetaDataDefinitionService definitionService, DomainServiceFactory serviceFactory) {
        // The parameter list matches DefaultDomainService and DefaultCustomService, since the
        // factory builds all three the same way.
        super(path, repository, publisher, config, schemaValidator, handlerUtils, auditEventManager, definitionService, serviceFactory);
    }

}

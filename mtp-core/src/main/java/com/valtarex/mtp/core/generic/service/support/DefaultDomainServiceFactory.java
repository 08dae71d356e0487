/*
 * Builds, caches and hands out the domain service for each entity path. get, getInternal and
 * getInternalNoInterception all go through getService. getService picks a custom, in-memory or
 * repository-backed service, optionally wraps it with registered interceptors, and stores it in a
 * cache keyed by path. The public get also requires the owning plugin to be started, and when
 * there is no principal and no web request it first switches the execution context to admin. reset
 * must run before any lookup because it creates the cache; it runs once after injection and can be
 * called again to drop every cached service.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.valtarex.mtp.commons.request.RequestContext;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.data.repository.support.memory.InMemoryRepository;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.authentication.AuthenticationService;
import com.valtarex.mtp.core.security.authentication.ExecutionContext;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link DomainServiceFactory}
 *
 */
@Component("domainServiceFactory")
public class DefaultDomainServiceFactory implements ApplicationEventPublisherAware, DomainServiceFactoryInternal {

    @Autowired
    private GenericRepositoryFactory repositoryFactory;

    private ApplicationEventPublisher publisher;

    @Autowired
    private GenericRestConfiguration config;

    /**
     * Maps path to service. It is created in reset, so it stays null until the PostConstruct call.
     */
    private ConcurrentMapCache concurrentMapCache;

    @Autowired
    private SchemaValidator validator;

    @Autowired
    private HandlerUtils handlerUtils;

    @Autowired
    private AuditEventManager auditEventManager;

    @Autowired
    private PluginStateService pluginService;

    @Autowired
    private MetaDataDefinitionService definitionService;

    @Autowired
    private AuthenticationService authenticationService;
    
    @Autowired
    private DomainServiceInterceptorRegistry domainServiceInterceptorRegistry;
    

    @Override
    public DomainService get(String entityPath) {
        ExecutionContext executionContext = authenticationService.getExecutionContext();

        // Runs as admin only when both checks hold: there is no principal and no current servlet
        // request. A request without a principal keeps its context.
        if (executionContext.getPrincipal() == null && RequestContext.getServletRequest(false) == null) {
            authenticationService.runAsAdmin();
        }

        return getService(entityPath, true, true);
    }

    @Override
    public DomainService getInternal(String entityPath) {
        // Skips the plugin-started check but keeps interception.
        return getService(entityPath, false, true);
    }

    @Override
    public DomainService getInternalNoInterception(String entityPath) {
        // Skips both the plugin-started check and interception, unless an earlier call already
        // cached an intercepted instance for this path.
        return getService(entityPath, false, false);
    }

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        publisher = applicationEventPublisher;
    }

    @Override
    public boolean isAvailable(String entityPath) {
        // first checks that a repository for this entity exists, then it gets the real service and checks the owner state
        return exists(entityPath) && isOwnerRunning(getInternal(entityPath));
    }

    @Override
    public boolean exists(String entityPath) {
        // check the existence of service repository only
        return repositoryFactory.isGenericRepositoryAvailable(entityPath);
    }

    private DomainService getService(String path, boolean runningOwnerRequiered, boolean intercept) {
        // Read without the lock; the lock is taken only on a miss.
        DefaultDomainService service = concurrentMapCache.get(path, DefaultDomainService.class);
        if (service == null) {
            // The cache is not read again inside the lock, so threads that missed together each
            // build an instance. putIfAbsent keeps whichever was stored first, while each call
            // returns the instance it built.
            synchronized (getClass()) {
                GenericRepository repository = repositoryFactory.getGenericRepositoryByPath(path);
                MetaDataDefinitionData servDef = definitionService.getMetaDataDefinitionByPath(path);
                // A custom service type in the metadata wins over the repository kind. A null
                // definition falls through to the repository checks.
                if ((servDef != null) && servDef.isOfServiceType("custom")) {
                    service = new DefaultCustomService(path, repository, publisher, config, validator, handlerUtils, auditEventManager,
                            definitionService,this);
                } else {
                    if (repository instanceof InMemoryRepository) {
                        service = new DefaultInMemoryService(path, repository, publisher, config, validator, handlerUtils, auditEventManager,
                                definitionService,this);
                    } else {
                        service = new DefaultDomainService(path, repository, publisher, config, validator, handlerUtils, auditEventManager,
                                definitionService,this);
                    }
                }
                // The cache key is the path alone, so whether the cached service is intercepted is
                // decided by whichever call built it first.
                if (intercept) {
                	service = domainServiceInterceptorRegistry.intercept(service);
                }
            	concurrentMapCache.putIfAbsent(path, service);
            }
        }

        // Checked on every call, cached or not, so a stopped plugin blocks get even for a service
        // that is already cached.
        if ((service != null)) {
            if(runningOwnerRequiered){
                if (!isOwnerRunning(service)) {
                    throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_NOT_STARTED, service.getOwner());
                }
            }
        }

        return service;
    }

    private boolean isOwnerRunning(DomainService service) {
        return pluginService.isPluginStarted(service.getOwner());
    }

    @Override
    public void removeServiceFromCache(String path) {
        // The next lookup of this path rebuilds the service, reading the repository and definition
        // again.
        concurrentMapCache.evict(path);
    }

    @PostConstruct
    @Override
    public void reset() {
        // Clears the old cache before replacing it; on the first PostConstruct call there is no
        // cache to clear.
        if (null != concurrentMapCache) {
            concurrentMapCache.clear();
        }

        concurrentMapCache = new ConcurrentMapCache("service.definitions");
    }
}

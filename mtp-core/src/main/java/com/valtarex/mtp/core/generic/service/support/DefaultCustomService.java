/*
 * Routes each overridden domain operation to a separately registered bean instead of the inherited
 * logic. The factory uses this class when a path's metadata definition is of service type custom.
 * The bean is looked up again on every call, so the forwarding holds no state of its own. Methods
 * not overridden here keep the behaviour inherited from DefaultDomainService.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.service.BasicDomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public class DefaultCustomService extends DefaultDomainService {

    public DefaultCustomService(String path, GenericRepository repository, ApplicationEventPublisher publisher, GenericRestConfiguration config,
            SchemaValidator schemaValidator, HandlerUtils handlerUtils, AuditEventManager auditEventManager,
            MetaDataDefinitionService definitionService, DomainServiceFactory serviceFactory) {
        super(path, repository, publisher, config, schemaValidator, handlerUtils, auditEventManager, definitionService, serviceFactory);
    }

    /**
     * Looks up the bean named by the service path plus the suffix Service, also passing the owner;
     * for the path orders that name is ordersService. The cast throws ClassCastException if the
     * bean found is not a BasicDomainService.
     */
    private BasicDomainService getCustomService() {
        return (BasicDomainService) handlerUtils.getJavaBeanByName(getPath() + "Service", getOwner());
    }

    @Override
    public JsonNode create(JsonNode body) {
        // Forwarded as is, so DefaultDomainService.create does not run for custom services. The
        // same holds for every override below.
        return getCustomService().create(body);
    }

    @Override
    public void delete(String id) {
        getCustomService().delete(id);
    }

    @Override
    public JsonNode getById(String id, Filter filter) {
        return getCustomService().getById(id, filter);
    }

    @Override
    public JsonNode patchUpdate(String id, JsonNode body) {
        return getCustomService().patchUpdate(id, body);
    }

    @Override
    public JsonNode putUpdate(String id, JsonNode body) {
        return getCustomService().putUpdate(id, body);
    }

    @Override
    public Page<JsonNode> getPage(Pageable pageable, Filter filter) {
        return getCustomService().getPage(pageable, filter);
    }

    @Override
    public boolean exists(String id) {

        return getCustomService().exists(id);
    }

    @Override
    public boolean exists(Filter filter) {

        return getCustomService().exists(filter);
    }

    @Override
    public void deleteAll() {
        getCustomService().deleteAll();
    }

    @Override
    public void deleteResourceProperty(String propertyName) {
        getCustomService().deleteResourceProperty(propertyName);
    }

    /**
     * Both action overloads forward too, so the custom bean alone decides what each action name
     * does.
     */
    @Override
    public JsonNode executeAction(String action, JsonNode body) {
        return getCustomService().executeAction(action,body);
    }

    @Override
    public JsonNode executeAction(String id,String action, JsonNode body) {
        return getCustomService().executeAction(id, action,body);
    }
}

/*
 * Routes each REST operation on a model either to a controller bean for that model or to the
 * behaviour inherited from StandardModelController. The inherited domainServiceFactory gives the
 * DomainService for the model, which supplies a path and an owner. If a bean named path +
 * "Controller" is defined for that owner, the call goes unchanged to that bean; otherwise the
 * superclass handles it. The check runs on every call, so no routing decision is cached between
 * requests.
 */
package com.valtarex.mtp.core.generic.rest;

import com.valtarex.mtp.core.generic.controller.BasicController;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.HttpRequestMethodNotSupportedException;

@Component("CustomModelController")
public class CustomModelController extends StandardModelController {

    /**
     * Used to test for, and then fetch, the model's own controller bean by name and owner.
     */
    @Autowired
    protected HandlerUtils handlerUtils;

    /**
     * For a service whose path is "order", the bean looked up is "orderController" under the
     * service's owner; this result decides every dispatch below.
     */
    private boolean isOverriden(String model)
    {
        DomainService serv = domainServiceFactory.get(model);
        return handlerUtils.isJavaBeanDefined(serv.getPath() + "Controller", serv.getOwner());
    }

    /**
     * Fetches the same bean name that isOverriden tested, and the cast throws ClassCastException
     * if that bean is not a BasicController. Each routed call resolves the DomainService twice,
     * once here and once in isOverriden.
     */
    private BasicController getController(String model)
    {
        DomainService serv = domainServiceFactory.get(model);
        return (BasicController)handlerUtils.getJavaBeanByName(serv.getPath() + "Controller", serv.getOwner());
    }

    /**
     * Each of the eight overrides follows this pattern and passes its arguments through unchanged.
     * Operations not overridden here are not routed by this class, even for models that have their
     * own controller bean.
     */
    @Override
    public Resources<?> getCollection(String model, Pageable page, Filter filter, String expand, Long maxQueryLimit) throws HttpRequestMethodNotSupportedException {
        return isOverriden(model) ? getController(model).getCollection(model, page, filter, expand, maxQueryLimit) : super.getCollection(model, page, filter, expand, maxQueryLimit);
    }

    @Override
    public ResponseEntity<ResourceSupport> postCollectionResource(String model, JsonNode body) throws HttpRequestMethodNotSupportedException {
        return isOverriden(model) ? getController(model).postCollectionResource(model, body) :  super.postCollectionResource(model, body);
    }

    @Override
    public ResponseEntity<ResourceSupport> getItemResource(String model, String id, Filter filter) throws HttpRequestMethodNotSupportedException {
        return isOverriden(model) ? getController(model).getItemResource(model, id, filter) :  super.getItemResource(model, id, filter);
    }

    @Override
    public ResponseEntity<? extends ResourceSupport> postResourceAction(String model, String id, String action, JsonNode body) throws HttpRequestMethodNotSupportedException {
        return isOverriden(model) ? getController(model).postResourceAction(model, id, action, body) :  super.postResourceAction(model, id, action, body);
    }

    @Override
    public ResponseEntity<? extends ResourceSupport> putItemResource(String model, String id, JsonNode body) throws HttpRequestMethodNotSupportedException {
        return isOverriden(model) ? getController(model).putItemResource(model, id, body) : super.putItemResource(model, id, body);
    }

    @Override
    public ResponseEntity<? extends ResourceSupport> patchItemResource(String model, String id, JsonNode body) throws HttpRequestMethodNotSupportedException {
        return isOverriden(model) ? getController(model).patchItemResource(model, id, body) :  super.patchItemResource(model, id, body);
    }

    @Override
    public ResponseEntity<?> deleteItemResource(String model, String id) throws HttpRequestMethodNotSupportedException {
        return isOverriden(model) ? getController(model).deleteItemResource(model, id) :  super.deleteItemResource(model, id);
    }

    @Override
    public ResponseEntity<? extends ResourceSupport> postCollectionAction(String model, String action, JsonNode body) throws HttpRequestMethodNotSupportedException {
        return isOverriden(model) ? getController(model).postCollectionAction(model, action, body) : super.postCollectionAction(model, action, body);
    }
}

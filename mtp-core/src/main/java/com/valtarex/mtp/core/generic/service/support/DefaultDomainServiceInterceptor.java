/*
 * Base for wrappers that sit in front of a DefaultDomainService and forward every listed call to
 * it. A subclass overrides only the operations it wants to change and calls the delegate for the
 * rest. The wrapper is itself a DefaultDomainService, built with null collaborators and a fresh
 * GenericRestConfiguration, so none of its inherited state is usable and all work must reach the
 * delegate. A new instance comes from newInstance and is bound with chainDelegate, which returns
 * the wrapper in place of the wrapped service. Because the delegate's type is
 * DefaultDomainService, one wrapper can also wrap another.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.valtarex.mtp.core.generic.data.repository.BulkWrapper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.List;
import java.util.function.Consumer;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public abstract class DefaultDomainServiceInterceptor extends DefaultDomainService implements DomainService{
    /**
     * Set only by chainDelegate; before that, every forwarding method throws NullPointerException.
     * Subclasses use this field directly to reach the wrapped service.
     */
    protected DefaultDomainService delegate;
    /**
     * Passes null for every collaborator except a new GenericRestConfiguration. Any
     * DefaultDomainService method not forwarded below therefore runs inherited code against those
     * nulls.
     */
    public DefaultDomainServiceInterceptor(){
        super(null, null, null, new GenericRestConfiguration(), null, null, null, null, null);
    }
    /**
     * Must return an instance that is not yet chained. Because delegate is a single field,
     * chaining a shared instance to a second service would redirect the first.
     */
    public abstract DefaultDomainServiceInterceptor newInstance();
    /**
     * Returns this rather than the delegate, so the caller stores the wrapper where the service
     * would otherwise be.
     */
    protected DefaultDomainService chainDelegate(DefaultDomainService delegate){
        this.delegate=delegate;
        return this;
    }

    /**
     * Owner and path are forwarded so that checks such as the factory's plugin-started test see
     * the wrapped service's values, not the nulls given to super.
     */
    public String getOwner() {
        return delegate.getOwner();
    }

    public Page<JsonNode> getPage(Pageable pageable, Filter filter) {
        return delegate.getPage(pageable, filter);
    }

    public Page<JsonNode> getPage(Pageable pageable, Filter filter, long maxQueryLimit) {
        return delegate.getPage(pageable, filter, maxQueryLimit);
    }

    public List<JsonNode> find(Pageable pageable, Filter filter) {
        return delegate.find(pageable, filter);
    }

    public List<JsonNode> findWithEvent(Pageable pageable, Filter filter) {
        return delegate.findWithEvent(pageable, filter);
    }

    public String getPath() {
        return delegate.getPath();
    }

    public String getType() {
        return delegate.getType();
    }

    public List<String> getHierarchyList() {
        return delegate.getHierarchyList();
    }

    public String getIdProperty() {
        return delegate.getIdProperty();
    }

    public JsonNode create(JsonNode body) {
        return delegate.create(body);
    }

    public JsonNode createDirectly(JsonNode body) {
        return delegate.createDirectly(body);
    }

    public JsonNode virtualCreate(JsonNode body) {
        return delegate.virtualCreate(body);
    }

    public void bulkCreate(BulkWrapper bulkWrapper) {
        delegate.bulkCreate(bulkWrapper);
    }

    public Boolean isTenantAware() {
        return delegate.isTenantAware();
    }

    public JsonNode getById(String id, Filter filter) {
        return delegate.getById(id, filter);
    }

    public String getTenantIdProperty() {
        return delegate.getTenantIdProperty();
    }

    public void forEach(Filter filter, Consumer<JsonNode> consumer) {
        delegate.forEach(filter, consumer);
    }

    public void forEach(Filter filter, Sort sort, Consumer<JsonNode> consumer) {
        delegate.forEach(filter, sort, consumer);
    }

    public JsonNode putUpdate(String id, JsonNode body) {
        return delegate.putUpdate(id, body);
    }

    public JsonNode putUpdateDirectly(String id, JsonNode body) {
        return delegate.putUpdateDirectly(id, body);
    }

    public void delete(Filter filter) {
        delegate.delete(filter);
    }

    public void deleteDirectly(Filter filter) {
        delegate.deleteDirectly(filter);
    }

    public JsonNode patchUpdate(String id, JsonNode body) {
        return delegate.patchUpdate(id, body);
    }

    public JsonNode patchUpdateDirectly(String id, JsonNode body) {
        return delegate.patchUpdateDirectly(id, body);
    }

    public JsonNode executeAction(String id, String action, JsonNode parameter) {
        return delegate.executeAction(id, action, parameter);
    }

    public JsonNode executeAction(String action, JsonNode body) {
        return delegate.executeAction(action, body);
    }

    public void delete(String id) {
        delegate.delete(id);
    }

    public void deleteResourceProperty(String propertyName) {
        delegate.deleteResourceProperty(propertyName);
    }

    public void setResourceProperty(String propertyName, Object propertyValue) {
        delegate.setResourceProperty(propertyName, propertyValue);
    }

    public void deleteAll() {
        delegate.deleteAll();
    }

    public boolean exists(String id) {
        return delegate.exists(id);
    }

    public boolean exists(Filter filter) {
        return delegate.exists(filter);
    }

    public JsonNode getMergedSchema() {
        return delegate.getMergedSchema();
    }

    public Page<JsonNode> getPage(Pageable pageable, Filter filter, boolean skipProjectionCheck) {
        return delegate.getPage(pageable, filter, skipProjectionCheck);
    }

    /**
     * Forwarded so that logs and messages show the wrapped service instead of this wrapper.
     */
    public String toString() {
        return delegate.toString();
    }

    /**
     * The protected do-steps and entity helpers are forwarded as well, because the wrapper's own
     * inherited versions would work on the empty inherited fields.
     */
    protected JsonNode doPutUpdate(String id, JsonNode entity, JsonNode body) {
        return delegate.doPutUpdate(id, entity, body);
    }

    protected void doDelete(String id, JsonNode entity) {
        delegate.doDelete(id, entity);
    }

    protected JsonNode doPatchUpdate(String id, JsonNode entity, JsonNode body) {
        return delegate.doPatchUpdate(id, entity, body);
    }

    protected JsonNode doExecuteAction(JsonNode resource, String action, JsonNode body) {
        return delegate.doExecuteAction(resource, action, body);
    }

    protected DefaultDomainService getBestServiceForEntity(JsonNode entity) {
        return delegate.getBestServiceForEntity(entity);
    }

    protected String getPathForEntity(JsonNode entity) {
        return delegate.getPathForEntity(entity);
    }

    public ArrayNode distinct(Filter filter, String field) {
        return delegate.distinct(filter, field);
    }

    /**
     * Aggregation and both counting overloads, including the one with maxQueryLimit, forward
     * unchanged.
     */
    @Override
    public ArrayNode aggregate(ArrayNode pipeline) {
        return delegate.aggregate(pipeline);
    }

    @Override
    public long count(Filter filter) {
        return delegate.count(filter);
    }

    @Override
    public long count(Filter filter, long maxQueryLimit) {
        return delegate.count(filter, maxQueryLimit);
    }
}

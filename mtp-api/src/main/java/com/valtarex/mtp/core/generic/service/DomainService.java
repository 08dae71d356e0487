package com.valtarex.mtp.core.generic.service;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.data.domain.Sort;

/**
 * Interface for domain service.
 *
 * @see BasicDomainService.
 */
public interface DomainService extends BasicDomainService {
    /**
     * Get the owner of the service. It can be resource type or module identifier.
     *
     * @return owner
     */
    public String getOwner();

    /**
     * Resource service path.
     *
     * @return resource service path
     */
    public String getPath();

    /**
     * Resource type.
     *
     * @return resource type
     */
    public String getType();

    /**
     * Get the list of all base types (types from which the type is derivative).
     *
     * @return List of type strings including main type (this one)
     */
    default List<String> getHierarchyList() {
        // The default suits a type with no base types; for a type "X" it yields ["X"]. The list is
        // immutable, so callers that add or remove entries get UnsupportedOperationException. A
        // service whose type derives from others must override this to include those base types.
        return Collections.singletonList(getType());
    }

    /**
     * The identifier of the data field used as identification.
     *
     * @return identifier field name
     */
    public String getIdProperty();

    /**
     * Checks, if domain service is tenant aware.
     *
     * @return true if tenant aware, false otherwise
     */
    public Boolean isTenantAware();

    /**
     * Gets the tenant identifier property.
     *
     * @return the identifier property name of the tenant.
     */
    public String getTenantIdProperty();

    /**
     * Applies a callback function to all nodes matching the specified filter.
     *
     * @param filter
     *            the filter
     * @param callback
     *            the consumer
     */
    public void forEachDirectly(Filter filter, Consumer<JsonNode> callback);

    /**
     * Applies a callback function to all nodes matching the specified filter and sort.
     *
     * @param filter
     *            the filter
     * @param sort
     *            parameter used to sort the documents
     * @param callback
     *            the consumer
     */
    public void forEachDirectly(Filter filter, Sort sort, Consumer<JsonNode> callback);

    /**
     * Gets every record with this resource type. Each record is passed to the provider callback to prevent memory issues when expecting to process
     * thousands of records.
     *
     * @param filter
     *            data base filter
     * @param callback
     *            the consumer
     */
    public void forEach(Filter filter, Consumer<JsonNode> callback);

    /**
     * Gets every record with this resource type. Each record is passed to the provider callback to prevent memory issues when expecting to process
     * thousands of records.
     *
     * @param filter
     *            filter the filter
     * @param sort
     *            parameter used to sort the documents
     * @param callback
     *            the consumer
     */
    public void forEach(Filter filter, Sort sort, Consumer<JsonNode> callback);

    /**
     * Delete from the DB documents corresponding to the specified query.
     *
     * The function uses the type inside the filter.
     *
     * @param filter
     *            filter with the query.
     */
    public void delete(Filter filter);

    /**
     * Gets all distinct values for a specified node individually. Its matching rules are only applicable for fields with embedded child.
     *
     * @param where
     *            filter used
     * @param property
     *            node from where distinct values are requested
     * @return distinct node values
     */
    public ArrayNode distinct(Filter where, String property);

    /**
     * Gets a single JSON array from aggregation pipeline formed as ObjectNode.
     *
     * @param requestedPipeline
     *            ObjectNode which is aggregation pipeline requested from UI
     * @return JSON array of result of aggregation query
     */
    public ArrayNode aggregate(ArrayNode requestedPipeline);

    /**
     * Gets number of records matching filter.
     *
     * @param filter
     *            service filter
     * @return element count
     */
    public long count(Filter filter);

    /**
     * Gets number of records matching filter. Returns up to the maximumCount in the result.
     *
     * @param filter
     *            service filter
     * @param maximumCount
     *            maximum count
     * @return element count up to the maximum count.
     */
    public long count(Filter filter, long maximumCount);
}

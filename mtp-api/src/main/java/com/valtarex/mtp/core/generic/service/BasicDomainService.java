package com.valtarex.mtp.core.generic.service;

import com.valtarex.mtp.core.generic.data.repository.BulkWrapper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Base domain service. Supports only essential synchronous operations.
 *
 */
public interface BasicDomainService {
    /**
     * Return the paged nodes filtered with the specified filter.
     *
     * @param pageable
     *            paging information
     * @param filter
     *            query filter
     * @return paged result
     */
    public Page<JsonNode> getPage(Pageable pageable, Filter filter);

    /**
     * Return the paged nodes filtered with the specified filter.
     *
     * @param pageable
     *            paging information
     * @param filter
     *            query filter
     * @param totalElements
     *            If known, overwrites the total elements of the resulting page. This allows for performance improvement, as it avoids counting
     *            documents in the database.
     * @return paged result
     */
    public Page<JsonNode> getPage(Pageable pageable, Filter filter, long totalElements);

    /**
     * Get documents using the specified query and projection.
     *
     * @param pageable
     *            paging information specified as pageable
     * @param filter
     *            query filter
     * @return the node list
     */
    public List<JsonNode> find(Pageable pageable, Filter filter);

    /**
     * Find and return matching data while also emitting find event and keeping track of telemetry informations.
     *
     * @param pageable
     *            acquire only specified page
     * @param filter
     *            query filter
     *
     * @return the node list
     */
    List<JsonNode> findWithEvent(Pageable pageable, Filter filter);

    /**
     * Persist the specified node.
     *
     * @param node
     *            node to persist
     * @return the persisted node
     */
    public JsonNode create(JsonNode node);

    /**
     * Directly create the specified node ignoring events and policies.
     *
     * @param node
     *            node to persist
     * @return the persisted node
     */
    public JsonNode createDirectly(JsonNode node);

    /**
     * Virtually creates specified node.
     *
     * @param node
     *            node to create
     * @return the virtual node
     */
    public JsonNode virtualCreate(JsonNode node);

    /**
     * Bulk create nodes.
     *
     * @param bulkWrapper
     *            the bulk wrapper. it should be implementation of {@link BulkWrapper}
     */
    public void bulkCreate(BulkWrapper bulkWrapper);

    /**
     * Get node by identifier using the specified filter.
     *
     * @param id
     *            id of the node
     * @param filter
     *            query filter
     * @return the requested node
     */
    public JsonNode getById(String id, Filter filter);
    /**
     * Updates specified node.
     *
     * @param id
     *            id of the node to modify
     * @param node
     *            node used to update existing one. This node must contain also id of modified record.
     * @return updated node
     */
    public JsonNode putUpdate(String id, JsonNode node);

    /**
     * Directly putUpdates specified node.
     *
     * @param id
     *            id of the node to modify
     * @param node
     *            node used to update existing one. This node must contain also id of modified record.
     * @return updated node
     */
    public JsonNode putUpdateDirectly(String id, JsonNode node);

    /**
     * Updates specified node.
     *
     * @param id
     *            id of the node to modify
     * @param partialNode
     *            node used to partially update existing one. This node must contain also id of modified record.
     * @return updated node
     */
    public JsonNode patchUpdate(String id, JsonNode partialNode);

    /**
     * Directly patchUpdates specified node.
     *
     * @param id
     *            id of the node to modify
     * @param partialNode
     *            node used to partially update existing one. This node must contain also id of modified record.
     * @return updated node
     */
    public JsonNode patchUpdateDirectly(String id, JsonNode partialNode);

    /**
     * Executes action with specified node.
     *
     * @param id
     *            id of the node on which action is performed
     * @param action
     *            name of the action to execute
     * @param node
     *            node passed to action
     * @return response node
     */
    public JsonNode executeAction(String id, String action, JsonNode node);

    /**
     * Executes generic action using request body.
     *
     * @param id
     *            id of the node on which action is performed
     * @param request
     *            request posted to action
     * @return response node
     */
    public JsonNode executeAction(String id, JsonNode request);

    /**
     * Deletes the record with specified id.
     *
     * @param id
     *            id of the record to delete
     */
    public void delete(String id);

    /**
     * Directly delete documents from the DB ignoring policies. Warn: If you want to remove only one node use {@link #delete(String)}.
     *
     * @param filter
     *            filter with the query.
     */
    public void deleteDirectly(Filter filter);

    /**
     * Deletes the specified resource property.
     *
     * @param propertyName
     *            name of the property
     */
    public void deleteResourceProperty(String propertyName);

    /**
     * Sets the specified resource property name/value.
     *
     * @param propertyName
     *            name of the property
     * @param value
     *            property value
     */
    public void setResourceProperty(String propertyName, Object value);

    /**
     * Delete all the models.
     */
    public void deleteAll();

    /**
     * Checks if a node with the specified id exists.
     *
     * @param id
     *            the _id
     * @return boolean, true if at least one node with the specified id exists. False otherwise
     */
    public boolean exists(String id);

    /**
     * Checks if nodes with filtered criteria exists.
     *
     * @param filter
     *            absolute filter
     * @return boolean, true if at least one node with the specified criteria exists. False otherwise.
     */
    public boolean exists(Filter filter);
}

/*
 * Declares generic REST operations addressed by resource name: collection listing and creation,
 * item read, replace, patch, delete and head, and named actions on an item or on a whole
 * collection. Every method may throw HttpRequestMethodNotSupportedException, so an implementation
 * can refuse a verb for a given resource.
 */
package com.valtarex.mtp.core.generic.controller;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.domain.Pageable;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.http.ResponseEntity;
import org.springframework.web.HttpRequestMethodNotSupportedException;

/**
 * Generic Rest controller interface for resource collections and items
 */
public interface BasicController {
    /**
     * Returns a HATEOAS Resources wrapper whose element type is left open by the wildcard; paging
     * comes from Pageable and query and projection from Filter.
     */
    Resources<?> getCollection(String resourceName, Pageable pageable, Filter filter, String legacySort, Long timestamp) throws HttpRequestMethodNotSupportedException;

    ResponseEntity<ResourceSupport> postCollectionResource(String resourceName, JsonNode body)
            throws HttpRequestMethodNotSupportedException;

    ResponseEntity<ResourceSupport> getItemResource(String resourceName, String resourceId, Filter filter)
            throws HttpRequestMethodNotSupportedException;

    /**
     * Takes the action name and item id alongside the body; postCollectionAction below has the
     * same shape without an item id.
     */
    ResponseEntity<? extends ResourceSupport> postResourceAction(String resourceName, String itemId, String action, JsonNode body)
            throws HttpRequestMethodNotSupportedException;

    ResponseEntity<? extends ResourceSupport> postCollectionAction(String resourceName, String action, JsonNode body)
            throws HttpRequestMethodNotSupportedException;

    ResponseEntity<? extends ResourceSupport> putItemResource(String resourceName, String resourceId, JsonNode body)
            throws HttpRequestMethodNotSupportedException;

    ResponseEntity<? extends ResourceSupport> patchItemResource(String resourceName, String resourceId, JsonNode body)
            throws HttpRequestMethodNotSupportedException;

    /**
     * Unlike the other item methods, delete and head return an untyped ResponseEntity, so their
     * body need not be a ResourceSupport.
     */
    ResponseEntity<?> deleteItemResource(String resourceName, String resourceId) throws HttpRequestMethodNotSupportedException;

    ResponseEntity<?> headItemResource(String resourceName, String resourceId) throws HttpRequestMethodNotSupportedException;
}

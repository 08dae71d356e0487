/*
 * Declares the REST operations a generic model controller offers beyond BasicController. These are
 * listing an item's related objects, creating resources from one body, and the distinct, count,
 * delete-with-query and aggregate actions on a model's collection. The @PathVariable parameter
 * names match the model, id, relpath and targetName keys in Constants.
 */
package com.valtarex.mtp.core.generic.rest;

import com.valtarex.mtp.core.generic.controller.BasicController;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.domain.Pageable;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.http.ResponseEntity;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The four action methods mark the body as not required, so an implementation receives null when a
 * request has no body and must handle that case; createResources requires a body.
 */
public interface GenericController extends BasicController {

	//related objects of an item
	Resources<?> getItemResourceRelatedObjects(@PathVariable String model,
	                                           @PathVariable String id,
	                                           @PathVariable String relpath,
	                                           @PathVariable String targetName,
	                                           final Pageable pageable, final Filter filter)
			throws HttpRequestMethodNotSupportedException;
	
	//create resources
	ResponseEntity<ResourceSupport> createResources(@PathVariable String model, 
			@RequestBody JsonNode body) 
			throws HttpRequestMethodNotSupportedException;
	
	//distinct action
	ResponseEntity<? extends ResourceSupport> postDistinctAction(@PathVariable String model,
			@RequestBody(required = false) JsonNode body)
			throws HttpRequestMethodNotSupportedException;

	//count action
	ResponseEntity<? extends ResourceSupport> postCountAction(@PathVariable String model,
    		@RequestBody(required = false) JsonNode body)
	throws HttpRequestMethodNotSupportedException;

	// Delete with query
    ResponseEntity<?> postDeleteWithQueryAction(@PathVariable String model,
            @RequestBody(required = false) JsonNode body)
            throws HttpRequestMethodNotSupportedException;
    
    //aggregate action
    ResponseEntity<? extends ResourceSupport> postAggregateAction(@PathVariable String model,
    		@RequestBody(required = false) JsonNode body)
	throws HttpRequestMethodNotSupportedException;
    
}

/*
 * Collects JSON bodies for a bulk request, passing each through DomainService.virtualCreate before
 * storing it.
 */
package com.valtarex.mtp.core.generic.data.repository;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("squid:S1452")
public class BulkWrapper {
	
	private List<JsonNode> bodies;
	
	private DomainService domainService;
	
	public BulkWrapper(DomainService domainService) {
		this.bodies = new ArrayList<>();
		this.domainService = domainService;
	}
	
	public void add(JsonNode node) {
		// What is stored is virtualCreate's return value, appended in call order.
		bodies.add(domainService.virtualCreate(node));
	}
	
	/**
	 * Returns the live list, so later additions show through it.
	 */
	public List<JsonNode> getBulkBodies() {
		return bodies;
	}
}

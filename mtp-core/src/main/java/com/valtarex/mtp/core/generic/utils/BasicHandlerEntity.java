/*
 * Mutable HandlerEntity holding JSON data together with its model type and hierarchy. The
 * constructor replaces null data with an empty object node and a null hierarchy with an empty
 * list, so neither getter returns null right after construction. setData applies no such default,
 * so null can be set later.
 */
package com.valtarex.mtp.core.generic.utils;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class BasicHandlerEntity implements HandlerEntity {
	private String modelType;
	private List<String> modelHierarchy;
	private JsonNode data;

	public BasicHandlerEntity(JsonNode data, String modelType, List<String> modelHierarchy) {
		super();
		this.data = data == null? JsonUtil.createObjectNode() : data;
		this.modelType = modelType;
		this.modelHierarchy = modelHierarchy == null? new ArrayList<String>() : modelHierarchy;
	}

	@Override
	public void setData(JsonNode data) {
		this.data = data;
	}

	@Override
	public JsonNode getData() {
		return data;
	}

	@Override
	public String getModelType() {
		return modelType;
	}

	@Override
	public List<String> getModelHierarchy() {
		return modelHierarchy;
	}
}

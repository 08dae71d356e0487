package com.valtarex.mtp.core.generic.utils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * Entity used by handler utility functions containing a JSON object for
 * data contents, model type and model hierarchy for processing.
 */
public interface HandlerEntity {
	/**
	 * Retrieves the model type for the JSON object
	 */
	public String getModelType();

	/**
	 * Sets the JSON data object to process
	 */
	public void setData(JsonNode data);

	/**
	 * Retrieves the JSON object to process
	 */
	public JsonNode getData();
	
	/**
	 * Retrieves the model hierarchy information for the JSON object
	 */
	public List<String> getModelHierarchy();
}

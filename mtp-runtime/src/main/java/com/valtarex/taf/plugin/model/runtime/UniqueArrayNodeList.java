package com.valtarex.taf.plugin.model.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Collection;
import java.util.function.Function;

/**
 * This is a model list where each unique object is unique: no duplicates are stored.
 * <p>
 * A model object is compared in the following way:
 * - if it's an ObjectNode type, the methods of equals of ObjectNode will be called
 * - if the object is a standard object, we will use java ==
 */
public class UniqueArrayNodeList<E> extends ArrayNodeList<E> {

	public UniqueArrayNodeList(Collection<E> c, Function<E, JsonNode> inbox, Function<JsonNode, E> outbox) {
		super (c, inbox, outbox);
	}

	public UniqueArrayNodeList(ArrayNode arrayNode, Function<E, JsonNode> inbox, Function<JsonNode, E> outbox) {
		super (arrayNode, inbox, outbox);
	}
	
	/**
	 * Turns on duplicate rejection in the parent list. Equality follows the rules in the class
	 * comment above.
	 */
	@Override
	protected boolean isUnique() {
		return true;
	}

}

package com.valtarex.taf.plugin.model.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Collection;
import java.util.function.Function;

/**
 * This is a model list where each unique object is unique based on referential equality (identity): no duplicates are stored.
 * <p>
 * A model object is compared in the following way:
 * - we will use java == for comparison
 */
public class UniqueIdentityArrayNodeList<E> extends IdentityArrayNodeList<E> {
	public UniqueIdentityArrayNodeList(Collection<E> c, Function<E, JsonNode> inbox, Function<JsonNode, E> outbox) {
		super (c, inbox, outbox);
	}

	public UniqueIdentityArrayNodeList(ArrayNode arrayNode, Function<E, JsonNode> inbox, Function<JsonNode, E> outbox) {
		super (arrayNode, inbox, outbox);
	}	

	/**
	 * Turns on duplicate rejection. Combined with the identity map, only the same instance counts
	 * as a duplicate.
	 */
	@Override
	protected boolean isUnique() {
		return true;
	}

}

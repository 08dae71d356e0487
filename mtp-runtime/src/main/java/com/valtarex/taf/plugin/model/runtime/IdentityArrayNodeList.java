/*
 * A node-backed list whose identity map is an IdentityHashMap, so elements are matched by
 * reference (==) rather than equals.
 */
package com.valtarex.taf.plugin.model.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.function.Function;

public class IdentityArrayNodeList<E> extends ArrayNodeList<E> {
	public IdentityArrayNodeList(ArrayNode arrayNode, Function<E, JsonNode> inbox, Function<JsonNode, E> outbox) {
		super (arrayNode, inbox, outbox);
		identity = new IdentityHashMap<E, JsonNode>();
	}

	public IdentityArrayNodeList(Collection<E> c, Function<E, JsonNode> inbox, Function<JsonNode, E> outbox) {
		// Starts from a fresh empty array node from the shared JsonNodeFactory, and identity is
		// set before addAll, so the map is in place while the elements are added.
		super (new ArrayNode(JsonNodeFactory.instance), inbox, outbox);
		identity = new IdentityHashMap<E, JsonNode>();
		this.addAll(c);
	}	
}

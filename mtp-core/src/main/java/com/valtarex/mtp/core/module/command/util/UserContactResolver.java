/*
 * Decides whether a JSON node is a user by checking whether its "_hierarchy" array lists "User".
 * It resolves the node to the value of its "contactInformation" field, wrapped in a list.
 */
package com.valtarex.mtp.core.module.command.util;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.StreamSupport;

public class UserContactResolver implements ContactResolver {

	/* (non-Javadoc)
	 * @see com.valtarex.mtp.core.module.command.util.ContactResolver#accept(com.fasterxml.jackson.databind.JsonNode)
	 */
	@Override
	public boolean accept(JsonNode contactHolder) {
		// Null input becomes an empty array node, so accept returns false without a separate null
		// check.
		JsonNode hierarchy = Optional.ofNullable(contactHolder)
				.map(holder -> holder.path("_hierarchy"))
				.orElseGet(JsonUtil::createArrayNode);

		return StreamSupport.stream(hierarchy.spliterator(), false)
				.map(node -> node.asText())
				.anyMatch(type -> "User".equals(type));
	}

	/* (non-Javadoc)
	 * @see com.valtarex.mtp.core.module.command.util.ContactResolver#resolve(com.fasterxml.jackson.databind.JsonNode)
	 */
	@Override
	public Collection<JsonNode> resolve(JsonNode contactHolder) {
		// get returns null for an absent field, which empties the Optional. So a null holder, or
		// one without "contactInformation", gives an empty list rather than a list holding null.
		return Optional.ofNullable(contactHolder)
				.map(holder -> holder.get("contactInformation"))
				.map(contact -> add(Lists.newArrayList(), contact))
				.orElseGet(ArrayList::new);
	}

	private Collection<JsonNode> add(Collection<JsonNode> collection, JsonNode node) {
		collection.add(node);
		return collection;
	}

}

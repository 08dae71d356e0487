/*
 * Decides whether a JSON node is a contact by checking whether its "_hierarchy" array lists
 * "Contact". It resolves such a node to a one-element list holding the node itself.
 */
package com.valtarex.mtp.core.module.command.util;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.StreamSupport;

public class ContactExtensionContactResolver implements ContactResolver {

	/* (non-Javadoc)
	 * @see com.valtarex.mtp.core.module.command.util.ContactResolver#accept(com.fasterxml.jackson.databind.JsonNode)
	 */
	@Override
	public boolean accept(JsonNode contactHolder) {
		// A null holder falls back to an empty array node. A holder with no "_hierarchy" field
		// gives a missing node, which also iterates as empty. In both cases the stream below
		// matches nothing and accept returns false.
		JsonNode hierarchy = Optional.ofNullable(contactHolder)
				.map(holder -> holder.path("_hierarchy"))
				.orElseGet(JsonUtil::createArrayNode);

		return StreamSupport.stream(hierarchy.spliterator(), false).map(node -> node.asText())
				.anyMatch(type -> "Contact".equals(type));
	}

	/* (non-Javadoc)
	 * @see com.valtarex.mtp.core.module.command.util.ContactResolver#resolve(com.fasterxml.jackson.databind.JsonNode)
	 */
	@Override
	public Collection<JsonNode> resolve(JsonNode contactHolder) {
		List<JsonNode> holders = Lists.newArrayList();
		holders.add(contactHolder);
		return holders;
	}

}

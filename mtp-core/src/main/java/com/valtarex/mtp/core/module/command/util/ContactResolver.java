package com.valtarex.mtp.core.module.command.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;

/**
 * Each shown implementation matches one exact type name in the holder's "_hierarchy" array and
 * maps the holder to its contact nodes.
 */
public interface ContactResolver {

	/**
	 * Checks if this resolver accepts a given contact node.
	 * 
	 * @param contactHolder
	 * @return true when this resolver accepts the given contact holder node.
	 */
	boolean accept(JsonNode contactHolder);

	/**
	 * Resolve the given contact node to a collection of contacts.
	 * 
	 * @param contactHolder
	 * @return list of contacts
	 */
	Collection<JsonNode> resolve(JsonNode contactHolder);

}

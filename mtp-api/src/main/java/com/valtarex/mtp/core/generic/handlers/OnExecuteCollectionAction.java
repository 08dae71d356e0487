/*
 * Single-method callback taking a JSON body and returning a JSON node.
 */
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

public interface OnExecuteCollectionAction {
	JsonNode onExecuteCollectionAction(JsonNode body);
}

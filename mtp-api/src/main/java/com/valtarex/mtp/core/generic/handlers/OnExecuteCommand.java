/*
 * Single-method callback taking a JSON model and returning an ObjectNode, not a JsonNode.
 */
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public interface OnExecuteCommand {
	ObjectNode onExecuteCommand(JsonNode model);
}

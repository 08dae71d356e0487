/*
 * Single-method callback taking a JSON model and returning a JSON node.
 */
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

public interface OnAfterUpdate {
	JsonNode onAfterUpdate(JsonNode model);
}

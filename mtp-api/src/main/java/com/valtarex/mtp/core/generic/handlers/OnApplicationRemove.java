/*
 * Single-method callback taking a JSON body; its method name starts uppercase.
 */
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

public interface OnApplicationRemove {

	JsonNode OnApplicationRemove(JsonNode body);

}

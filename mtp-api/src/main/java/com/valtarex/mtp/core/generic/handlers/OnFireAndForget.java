/*
 * Single-method callback taking a JSON model and returning nothing.
 */
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

public interface OnFireAndForget {
	void onFireAndForget(JsonNode model);
}

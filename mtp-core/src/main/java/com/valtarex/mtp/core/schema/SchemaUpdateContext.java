/*
 * Keeps one map of JsonNode values per thread. setContext installs a fresh empty map, replacing
 * any earlier one, and getContext returns that map, or null before setContext. removeContext
 * clears and detaches the map, so a thread that is reused later starts without it.
 */
package com.valtarex.mtp.core.schema;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

/**
    Helper class that provides a way to maintain a small per-thread context about a current schema update operation.
* */
public class SchemaUpdateContext {

    private static final ThreadLocal<Map<String, JsonNode>> context = new ThreadLocal<>();

    /*--------------------------------------------------------------------------------------*/

    private SchemaUpdateContext() {}

    /*--------------------------------------------------------------------------------------*/

    public static void setContext() {
        SchemaUpdateContext.context.set(new HashMap<>());
    }

    /*--------------------------------------------------------------------------------------*/

    public static Map<String, JsonNode> getContext() {
        return SchemaUpdateContext.context.get();
    }

    /*--------------------------------------------------------------------------------------*/

    public static void removeContext() {
        final Map<String, JsonNode> contextMap = SchemaUpdateContext.getContext();

        // The map is null when setContext was never called on this thread, so removeContext can
        // still be called without failing.
        if (contextMap != null) {
            contextMap.clear();
        }

        SchemaUpdateContext.context.remove();
    }

}

/*
 * Caches plugin contexts by plugin id and keeps a second map from plugin name to id, so contexts
 * can be found by either key. add and remove keep the two maps in step. Both maps are concurrent
 * so they can be read and written from different threads.
 */
package com.valtarex.mtp.core.module.plugin.support.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class PluginContextCache {

    private Map<String, PluginContext> pluginContexts = new ConcurrentHashMap<String, PluginContext>();
    private Map<String, String> nameToId = new ConcurrentHashMap<String, String>();

    public Map<String, PluginContext> getAll() {
        // Returns the live id-to-context map itself, so callers see later changes. Any change they
        // make also bypasses the name index.
        return this.pluginContexts;
    }

    /**
     * A later add with the same id replaces that context. A later add with the same name points
     * the name at the newer id.
     */
    public void add(PluginContext context) {
        pluginContexts.put(context.getPluginDefinition().getPluginId(), context);
        nameToId.put(context.getPluginDefinition().getName(), context.getPluginDefinition().getPluginId());
    }

    public PluginContext remove(String pluginId) {
        // The name entry is removed only when a context existed for this id, and it uses the name
        // stored in that context's definition.
        PluginContext ctx = pluginContexts.remove(pluginId);
        if (ctx != null) {
            nameToId.remove(ctx.getPluginDefinition().getName());
        }
        return ctx;
    }

    /**
     * Get a PluginContext by its id.
     */
    public PluginContext get(String pluginId) {
        return pluginContexts.get(pluginId);
    }

    /**
     * Returns null when the name is unknown or its id no longer maps to a context.
     */
    public PluginContext getByName(String pluginName) {
        if (nameToId.containsKey(pluginName)) {
            return pluginContexts.get(nameToId.get(pluginName));
        }
        return null;
    }

    public boolean containsName(String pluginName) {
        return nameToId.containsKey(pluginName);
    }

    public boolean contains(String pluginId) {
        return pluginContexts.containsKey(pluginId);
    }

}

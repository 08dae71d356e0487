/*
 * Looks up beans inside the Spring contexts of loaded plugins, which it finds through the shared
 * PluginContextCache. A bean can be requested from one plugin by name, or from whichever plugin
 * has it first. Any miss yields null rather than an exception.
 */
package com.valtarex.mtp.core.module.plugin.support.context;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class PluginBeansBag {

    @Autowired
    private PluginContextCache contextCache;

    public Object getBean(String beanName, String pluginName) {
        PluginContext plugin = contextCache.getByName(pluginName);
        return getBeanFromContext(plugin, beanName);
    }

    /**
     * Returns the first non-null bean found while iterating over the cache's map. If several
     * plugins define the same bean name, the one chosen depends on that map's iteration order.
     */
    public Object getBean(String beanName) {
        Object result = null;

        for (PluginContext pluginContext : contextCache.getAll().values()) {
            result = getBeanFromContext(pluginContext, beanName);
            if (result != null) {
                break;
            }
        }

        return result;
    }

    private Object getBeanFromContext(PluginContext plugin, String beanName) {
        // Covers an unknown plugin name, where the context is null, and unloaded contexts built
        // from a definition alone, which have no Spring context.
        GenericApplicationContext ctx = (plugin == null) ? null : plugin.getSpringContext();
        if (ctx == null) {
            return null;
        }

        // The containsBean check avoids the exception getBean throws for an undefined name,
        // turning that case into null.
        return ctx.containsBean(beanName) ? ctx.getBean(beanName) : null;
    }

}

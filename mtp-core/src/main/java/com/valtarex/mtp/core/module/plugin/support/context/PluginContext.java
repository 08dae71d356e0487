/*
 * Holds the runtime state of one plugin: its definition, class loader, Spring context and exploded
 * directory. It can also stand for an unloaded plugin that has only its definition. destroy
 * releases these resources in order: it closes the context, then the class loader, then deletes
 * the directory.
 */
package com.valtarex.mtp.core.module.plugin.support.context;

import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;

import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericApplicationContext;

/**
 * This class wraps context information about a specific plugin such as classloader, spring context, etc
 * 
 */
public class PluginContext {

    private static final Logger LOG = LoggerFactory.getLogger(PluginContext.class);

    private PluginDefinition pluginDefinition;
    private ClassLoader classLoader;
    private GenericApplicationContext context;
    private String explodedDirectory;
    /**
     * True only when the object was built with the definition-only constructor. In that case the
     * loader, context and directory stay null, and destroy has nothing to release.
     */
    private boolean unloadedContext = false;

    public PluginContext(PluginDefinition pluginDefinition, ClassLoader classLoader,
            GenericApplicationContext context, String explodedDirectory) {
        super();
        this.pluginDefinition = pluginDefinition;
        this.classLoader = classLoader;
        this.context = context;
        this.explodedDirectory = explodedDirectory;
    }

    public PluginContext(PluginDefinition pluginDefinition) {
        this.pluginDefinition = pluginDefinition;
        this.unloadedContext = true;
    }

    public boolean isUnloadedContext() {
        return unloadedContext;
    }

    public PluginDefinition getPluginDefinition() {
        return pluginDefinition;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public GenericApplicationContext getSpringContext() {
        return context;
    }

    public String getExplodedDirectory() {
        return explodedDirectory;
    }

    /**
     * Clean up the context, such as closing the classloader and destroying any runtime resources. 
     */
    public void destroy() {
        if (context != null) {
            context.close();
            // Nulling the context makes a second destroy call skip the close.
            context = null;
        }

        // Only a URLClassLoader is closed. Any other loader is simply dropped. A close failure is
        // logged rather than thrown, so the directory is still deleted.
        if (classLoader instanceof URLClassLoader) {
            try {
                ((URLClassLoader) classLoader).close();
            } catch (IOException e) {
                LOG.error("Error trying to close classloader for " + pluginDefinition, e);
            }
        }
        classLoader = null;

        // deleteQuietly ignores deletion failures. explodedDirectory is left set, so a repeated
        // destroy tries the deletion again.
        if (explodedDirectory != null) {
            File directory = new File(explodedDirectory);
            FileUtils.deleteQuietly(directory);
        }
    }
}

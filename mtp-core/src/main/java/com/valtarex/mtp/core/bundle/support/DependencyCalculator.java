package com.valtarex.mtp.core.bundle.support;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.app.support.AppDefinitionsRepository;
import com.valtarex.mtp.core.module.plugin.support.storage.PluginRepository;
import com.valtarex.mtp.core.schema.SchemaUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Works on plugin definition nodes, whose "dependencies" list the names of the plugins they
 * need. Application definitions name the plugins they need the same way.
 */
@Component
public class DependencyCalculator {

    @Autowired
    private PluginRepository pluginRepository;

    @Autowired
    private AppDefinitionsRepository appRepository;

    /**
     * @return the installed plugins that declare a direct dependency on the named plugin
     */
    public List<JsonNode> findDependentPlugins(String pluginName) {
        List<JsonNode> dependents = new ArrayList<>();
        for (JsonNode plugin : pluginRepository.findAllDefinitionNodes()) {
            if (dependsOn(plugin, pluginName)) {
                dependents.add(plugin);
            }
        }
        return dependents;
    }

    /**
     * Orders the plugins so that each comes after the plugins of the list it depends on.
     * Dependencies on plugins outside the list are ignored.
     *
     * @return a new LinkedList, so callers can walk it backwards to stop dependents first
     * @throws MtpCoreRuntimeException PLUGIN_ADD_DEPENDENCY_CYCLE when the dependencies form a cycle
     */
    public List<JsonNode> sortPluginNodes(List<JsonNode> plugins) {
        Map<String, List<String>> nameToDependencies = new LinkedHashMap<>();
        Map<String, JsonNode> nameToPlugin = new LinkedHashMap<>();
        for (JsonNode plugin : plugins) {
            String name = plugin.path("name").asText();
            List<String> dependencies = new ArrayList<>();
            plugin.path("dependencies").forEach(dependency -> dependencies.add(dependency.path("name").asText()));
            nameToDependencies.put(name, dependencies);
            nameToPlugin.put(name, plugin);
        }
        LinkedList<JsonNode> sorted = new LinkedList<>();
        try {
            SchemaUtils.sortDependencies(sorted, nameToDependencies, nameToPlugin);
        } catch (MtpCoreRuntimeException e) {
            // sortDependencies only throws when it detects a cycle.
            throw new MtpCoreRuntimeException(e, MtpCoreError.PLUGIN_ADD_DEPENDENCY_CYCLE);
        }
        return sorted;
    }

    /**
     * @return whether an installed plugin or application declares a dependency on the plugin
     */
    public boolean isPluginNeeded(JsonNode plugin) {
        String name = plugin.path("name").asText();
        return !findDependentPlugins(name).isEmpty()
                || appRepository.findAllDefinitionNodes().stream().anyMatch(app -> dependsOn(app, name));
    }

    private boolean dependsOn(JsonNode definition, String pluginName) {
        for (JsonNode dependency : definition.path("dependencies")) {
            if (pluginName.equals(dependency.path("name").asText())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Stores plugin definitions under the "plugins" path through the generic package repository. It
 * adds lookup and deletion by name, gives each created definition a new operational state, and
 * checks whether a stored node is classified as core.
 */
package com.valtarex.mtp.core.module.plugin.support.storage;

import com.valtarex.mtp.core.bundle.storage.PackageRepository;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.module.plugin.model.OperationalState;
import com.valtarex.mtp.core.module.plugin.model.PluginClassifications;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.stereotype.Component;

@Component
public class PluginRepository extends PackageRepository<PluginDefinition> {

    public PluginRepository() {
        super(PluginDefinition.class);
    }

    public PluginDefinition getPluginDefinitionByIdOrFail(String pluginId) {
        return getDefinitionByIdOrFail(pluginId, MtpCoreError.PLUGIN_NOT_FOUND);
    }

    public PluginDefinition findPluginDefinitionByName(String name) {
        return findDefinitionByKey("name", name);
    }
    
    @Override
    public PluginDefinition createDefinition(JsonNode definition) {
    	PluginDefinition desc = super.createDefinition(definition);
    	// Whatever operational state the parent produced is replaced by a new empty one.
    	desc.setOperationalState(new OperationalState());
    	return desc;
    }

    public JsonNode findPluginNodeByName(String name) {
        return findDefinitionNodeByKey("name", name);
    }

    public void deletePluginByName(String name) {
        deleteDefinitionNodeByKey("name", name);
    }

    @Override
    public String getPath() {
        return "plugins";
    }
    
    @Override
    public void raiseAuditEvent(String event, JsonNode pluginNode) {
    	// A failed add whose descriptor could not be read has no node.
    	if (pluginNode != null) {
    		((ObjectNode) pluginNode).set("operationalState", null);
    	}
    	super.raiseAuditEvent(event, pluginNode);
    }
    
    public boolean isCorePlugin(JsonNode plugin) {
    	// A null node is not core; a node without a classification gives empty text from path,
    	// which is compared against the string form of CORE.
    	return plugin != null && PluginClassifications.CORE.toString().equals(plugin.path("classification").asText());
    }
    
    public boolean isCorePlugin(String pluginId) {
    	return isCorePlugin(findDefinitionNodeById(pluginId));
    }
    
    
}

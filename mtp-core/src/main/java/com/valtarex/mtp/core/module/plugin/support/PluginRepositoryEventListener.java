/*
 * Fills in live plugin state whenever the plugins repository is read. For each JsonNode a get
 * returns, it looks up the plugin's operational state by id and writes the localized form into an
 * operationalState field.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.events.AfterRepoGetEvent;
import com.valtarex.mtp.core.generic.data.repository.events.GenericRepositoryEvent;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.valtarex.mtp.core.module.plugin.model.OperationalState;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class PluginRepositoryEventListener implements ApplicationListener<GenericRepositoryEvent> {

  @Autowired
  private PluginStateService pluginService;


  @Override
  public void onApplicationEvent(GenericRepositoryEvent event) {
    // The path comparison ignores case. Events for other entities, and other event types on
    // plugins, are left alone.
    if ((event != null)
        && ("plugins".equalsIgnoreCase(event.getEntityMetadata().getPath()))) {
      if (event instanceof AfterRepoGetEvent) {
        afterGetEvent((AfterRepoGetEvent) event);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void afterGetEvent(AfterRepoGetEvent e) {
    // The event source is cast to the list of fetched nodes, and each node to an ObjectNode. Nodes
    // lacking the id property are left unchanged, and an existing operationalState field is
    // replaced.
    List<JsonNode> all = (List<JsonNode>) e.getSource();
    for (JsonNode jsonNode : all) {
      JsonNode pluginId = jsonNode.get(e.getEntityMetadata().getIdProperty());
      if (pluginId != null) {
        OperationalState state = pluginService.getPluginOperationalState(pluginId.asText());
        ((ObjectNode) jsonNode).set("operationalState",
            JsonUtil.toJsonNode(pluginService.getLocalizedOperationalState(state)));
      }
    }
  }

}

/*
 * Removes one named filter from a stored WebSocket topic-listener record. It loads the record by
 * id from the "wstopiclisteners" domain service and rebuilds its filters array without the entries
 * whose filterName matches case-insensitively. It then writes the record back and refreshes the
 * shared filter cache for that id.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("wsRemoveFilterAction")
public class WebSocketRemoveFilterActionHandler implements OnExecuteCustomAction {

  @Autowired
  WebSocketFilterCache cache;

  @Autowired
  private DomainServiceFactory factory;

  @Override
  public JsonNode onExecuteCustomAction(JsonNode dataIn) {

    String id = dataIn.get("id").asText();
    // A missing parameter or filterName gives "", so only filters whose own filterName is empty or
    // absent are dropped in that case.
    String filterName = dataIn.path("parameter").path("filterName").asText("");

    DomainService wsListenerServ = factory.get("wstopiclisteners");
    ObjectNode wsListener = (ObjectNode) wsListenerServ.getById(id, null);
    ArrayNode newfilters = JsonUtil.createArrayNode();
    ArrayNode filters = (ArrayNode)wsListener.get("filters");

    if(null != filters){

      for ( JsonNode f : filters ){
        // All matching entries are dropped, not just the first; removing "Price" from filters
        // named "price" and "Size" keeps only "Size".
        if(!(filterName.equalsIgnoreCase(f.path("filterName").asText()))) {
          newfilters.add(f);
        }
      }
    }

    // The filters field is always replaced, so a record that had no filters array ends up with an
    // empty one.
    wsListener.set("filters",newfilters);
    wsListenerServ.putUpdate(id,wsListener);
    // This runs after putUpdate; WebSocketTopicListener.match reads its predicates from this cache
    // by record id.
    cache.refresh(id);
    return null;
  }
}

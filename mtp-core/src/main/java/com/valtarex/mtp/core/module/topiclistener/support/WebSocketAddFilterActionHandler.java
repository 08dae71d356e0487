/*
 * Custom action that appends one filter to a stored WebSocket listener record. It reads the record
 * by the input id and adds the input's parameter node to the record's filters array. It then
 * writes the record back and refreshes that id in the filter cache, so the cached predicates are
 * rebuilt from the saved array.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("wsAddFilterAction")
public class WebSocketAddFilterActionHandler implements OnExecuteCustomAction {
    
    @Autowired
    WebSocketFilterCache cache;
    
    @Autowired
    private DomainServiceFactory factory;

    @Override
    public JsonNode onExecuteCustomAction(JsonNode dataIn) {
        String id = dataIn.get(TopicListenerConstants.TOPIC_ID).asText();
        DomainService wsListenerServ = factory.get("wstopiclisteners");

        //get the ws record for 'id', and add the filter from 'dataIn'
        ObjectNode wsListener  = (ObjectNode)wsListenerServ.getById(id, null);
        // The cast assumes filters is an array when present; when it is absent, get returns null
        // and a new array is created.
        ArrayNode filters = (ArrayNode) wsListener.get(TopicListenerConstants.TOPIC_LISTENER_FILTERS);
        
        if (filters == null) {
            filters = JsonUtil.createArrayNode();
        }
                
        // get returns null when parameter is missing, and the array then stores a JSON null
        // element.
        filters.add(dataIn.get("parameter")); 
       
        wsListener.set(TopicListenerConstants.TOPIC_LISTENER_FILTERS, filters);
        // The save must come before the cache refresh, because the cache loader reads the stored
        // record.
        wsListenerServ.putUpdate(id, wsListener);

        //refresh the cache with the updated filters
        cache.refresh(id);
       
        // Always returns null.
        return null;
    }    
}

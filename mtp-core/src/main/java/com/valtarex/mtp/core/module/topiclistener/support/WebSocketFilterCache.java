/*
 * Caches, for each WebSocket listener record id, the JsonSQLPredicate list built from that
 * record's filters array. Entries load lazily from the wstopiclisteners domain service on the
 * first lookup. The cache is built with no size or time limit, so entries stay until they are
 * invalidated or refreshed. The add-filter action calls refresh after saving, and remove drops an
 * entry.
 */
package com.valtarex.mtp.core.module.topiclistener.support;

import com.valtarex.mtp.core.generic.data.repository.support.memory.JsonSQLPredicate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WebSocketFilterCache {
    
    @Autowired
    private DomainServiceFactory factory;
    
    /**
     * Assigned in postConstruct and null until then.
     */
    private LoadingCache<String, List<JsonSQLPredicate>> predicatesForWsSession = null;
  
    @PostConstruct
    public void postConstruct() {
        this.predicatesForWsSession = buildPredicatesForWsSession();
    }
    
    private LoadingCache<String, List<JsonSQLPredicate>> buildPredicatesForWsSession() {
        return CacheBuilder.newBuilder().build(
                    new CacheLoader<String, List<JsonSQLPredicate>>() {
                        public List<JsonSQLPredicate> load(String wsRecordId) throws Exception {
                            DomainService wsListenerServ = factory.get("wstopiclisteners");
                            JsonNode wsListener  = wsListenerServ.getById(wsRecordId, null);
                            
                            List<JsonSQLPredicate> predicates = new ArrayList<>();
                            // A missing record, or a filters field that is not an array, yields an
                            // empty list, and that empty list is cached like any other result.
                            if (wsListener != null &&  wsListener.path(TopicListenerConstants.TOPIC_LISTENER_FILTERS).isArray()) {
                                ArrayNode filters = (ArrayNode) wsListener.path(TopicListenerConstants.TOPIC_LISTENER_FILTERS);
                                filters.elements().forEachRemaining(f -> {
                                    // Each filter element's jsonPathFilter text becomes one
                                    // predicate in array order, so two filters give a two-element
                                    // list.
                                    predicates.add(new JsonSQLPredicate(f.path(TopicListenerConstants.TOPIC_LISTENER_FILTERS_PREDICATE).asText()));
                                });
                            }
                            return predicates;
                        }
                    }); 
    }
    
    public List<JsonSQLPredicate> getPredicates(String wsRecordId) {
        // Loads on a miss; an exception thrown by the loader reaches the caller wrapped in an
        // unchecked exception.
        return predicatesForWsSession.getUnchecked(wsRecordId);
    }
    
    public void remove(String wsRecordId) {
        // The next getPredicates call reloads this id from the stored record.
        predicatesForWsSession.invalidate(wsRecordId);
    }
    
    public void refresh(String wsRecordId) {
        // Guava refresh reloads the entry while readers keep seeing any earlier value, and the
        // earlier value stays if the reload throws.
        predicatesForWsSession.refresh(wsRecordId);
    }

}

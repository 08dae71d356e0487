/*
 * Keeps the localized-string cache in step with stored records: after each create, update or
 * delete, the entry named by the record's "key" field is evicted from the shared message source's
 * cache, so the next lookup reloads it. All three hooks return the incoming JSON unchanged.
 */
package com.valtarex.mtp.core.module.localizedstrings;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("localizedStringHandler")
public class LocalizedStringHandler implements OnAfterCreate, OnAfterUpdate, OnAfterDelete {

    @Autowired
    private LocalizedStringMessageSourceFactory messageSourceFactory;

    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        // Only the changed key is dropped; other cached keys stay as they are.
        messageSourceFactory.getMessageSource().getCache().evict(dataIn.path("key").asText());
        return dataIn;
    }

    @Override
    public JsonNode onAfterUpdate(JsonNode dataIn) {
        messageSourceFactory.getMessageSource().getCache().evict(dataIn.path("key").asText());
        return dataIn;
    }

    @Override
    public JsonNode onAfterDelete(JsonNode dataIn) {
        messageSourceFactory.getMessageSource().getCache().evict(dataIn.path("key").asText());
        return dataIn;
    }
}

/*
 * Gives access to the Hazelcast map behind the Spring cache named by HAZEL_CAST_APIKEY, holding
 * JSON values keyed by API key. The constructor fills a static field, so all instances share one
 * map, and it must run before any method is called.
 */
package com.valtarex.mtp.core.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.IMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;

@Service
public class ApiKeyCoreCacheUtils {

    public static final String HAZEL_CAST_APIKEY = "mtp.repository.apiKey";

    private static IMap<String, JsonNode> apiKeyCache = null;

    @Autowired
    public ApiKeyCoreCacheUtils(CacheManager cacheManager) {
    	apiKeyCache = (IMap<String, JsonNode> ) cacheManager.getCache(HAZEL_CAST_APIKEY).getNativeCache();
    }

    public IMap<String, JsonNode> getDataPointCache() {
        return apiKeyCache;
    }

    public void release() {
        // Empties the whole shared map, not just entries written through this class.
        apiKeyCache.clear();
    }

    public void set(String apiKey, JsonNode value) {
        // IMap.set stores the value without returning the previous one, unlike put.
        apiKeyCache.set(apiKey, value);
    }

    public JsonNode get(String apiKey) {
        return apiKeyCache.get(apiKey);
    }
}

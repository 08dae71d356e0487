/*
 * Resolves plugin classifications by name through an in-memory cache. On a miss it queries the
 * "pluginclassifications" domain service with a string filter on classificationName, converts the
 * first match and caches it. reset() is the only place the cache is created, so it must have run,
 * as the @PostConstruct hook, before the first lookup. Calling it later drops every cached entry,
 * so the next lookups go back to the store.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.model.PluginClassification;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component
public class PluginClassificationManager {

    private static final String CACHE_PLUGINS_CLASSIFICATIONS = "plugins.classifications";
    private static final String PLUGINCLASSIFICATIONS = "pluginclassifications";

    /**
     * Holds classification name to PluginClassification entries. It is replaced as a whole by
     * reset().
     */
    private ConcurrentMapCache concurrentMapCache;

    @Autowired
    private DomainServiceFactory factory;

    /**
     * retrieves a plugin classification
     */
    public PluginClassification getPluginClassification(String classificationName) {
        // The typed get returns null when the name is not cached, which triggers the store lookup.
        PluginClassification classification = concurrentMapCache.get(classificationName, PluginClassification.class);
        if (classification == null) {
            classification = findPluginClassification(classificationName);
        }
        return classification;
    }

    private PluginClassification findPluginClassification(String classificationName) {
        DomainService pcService = factory.get(PLUGINCLASSIFICATIONS);
        Filter filter = FilterUtils.getStringFilter("classificationName", classificationName);
        // Only the first page is fetched, and only its first element is used below.
        Page<JsonNode> page = pcService.getPage(null, filter);
        if (page.getContent().isEmpty()) {
            // Missing names are not cached, so every later call for the same name queries the
            // store again and throws again.
            throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_INVALID_CLASSIFICATION, classificationName);
        }

        try {
            PluginClassification pc = JsonUtil.toValueType(page.getContent().get(0), PluginClassification.class);
            // Only successfully converted classifications are cached. A conversion failure
            // surfaces as HTTP_INTERNAL_SERVER_ERROR and leaves the cache unchanged.
            concurrentMapCache.put(classificationName, pc);
            return pc;
        } catch (JsonProcessingException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Runs once after injection to create the cache. Later calls clear the old entries and install
     * a fresh empty cache.
     */
    @PostConstruct
    public void reset() {
        if (null != concurrentMapCache) {
            concurrentMapCache.clear();
        }
        concurrentMapCache = new ConcurrentMapCache(CACHE_PLUGINS_CLASSIFICATIONS);
    }
}

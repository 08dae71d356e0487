/*
 * Keeps one DefaultMapListener for each metadata definition that names an in-memory service path,
 * and reacts to Hazelcast events on a map of definitions. An added entry builds and starts a
 * listener, a removed entry stops the listener built from the old value, and an update does both.
 * Listeners sit in a HashMap keyed by in-memory path plus service path, and every access to that
 * map is synchronized on it.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.data.repository.support.memory.InMemoryRepository;
import com.valtarex.mtp.core.generic.service.MapListenerService;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryRemovedListener;
import com.hazelcast.map.listener.EntryUpdatedListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.CacheManager;

public class MapListenerServiceFactoryImpl
        implements EntryAddedListener<String, MetaDataDefinitionData>,
        EntryRemovedListener<String, MetaDataDefinitionData>, EntryUpdatedListener<String, MetaDataDefinitionData> {

    private final static Logger LOGGER = LoggerFactory.getLogger(MapListenerServiceFactoryImpl.class);

    private CacheManager cacheManager;
    private GenericRepositoryFactory repoFactory;
    private Map<String, MapListenerService> mapListenerServiceCache;
    private HandlerUtils handlerUtils;
    private PluginStateService pluginStateService;

    public MapListenerServiceFactoryImpl(CacheManager cacheManager, GenericRepositoryFactory repoFactory, HandlerUtils handlerUtils,
                                         PluginStateService pluginStateService) {
        this.repoFactory = repoFactory;
        this.cacheManager = cacheManager;
        this.mapListenerServiceCache = new HashMap<>();
        this.handlerUtils = handlerUtils;
        this.pluginStateService = pluginStateService;
    }

    @Override
    public void entryAdded(EntryEvent<String, MetaDataDefinitionData> event) {
        MetaDataDefinitionData mds = event.getValue();
        addListeners(mds);
    }

    @Override
    public void entryRemoved(EntryEvent<String, MetaDataDefinitionData> event) {
        // The listener is found by the old value's key, since a removal event carries no new
        // value.
        MetaDataDefinitionData mds = event.getOldValue();
        removeListeners(mds);
    }

    @Override
    public void entryUpdated(EntryEvent<String, MetaDataDefinitionData> event) {
        // Removal runs first with the old value and then addition with the new one, so a changed
        // path leaves nothing registered under the old key.
        entryRemoved(event);
        entryAdded(event);
    }

    public void removeAll() {
        synchronized (this.mapListenerServiceCache) {
            // Each listener unregisters and shuts down its pool before the cache is cleared.
            this.mapListenerServiceCache.forEach((k, v) -> v.removeListeners());
            this.mapListenerServiceCache.clear();
        }
    }

    public void addListeners(MetaDataDefinitionData mds) {
        // Any listener already stored under this definition's key is stopped first, so adding the
        // same definition again does not stack registrations.
        removeListeners(mds);
        String inMemoryServicePath = mds.getInMemoryServicePath();
        // A blank in-memory path registers nothing and logs nothing.
        if (StringUtils.isNotBlank(inMemoryServicePath)) {

            GenericRepository repo = this.repoFactory.getGenericRepositoryByPath(inMemoryServicePath);
            // Listeners are built only when the path resolves to an InMemoryRepository; any other
            // type, or no repository, is logged as an error.
            if (repo != null && repo instanceof InMemoryRepository) {
                // The listener is built outside the lock, since its constructor only looks up the
                // cache; registration happens later, under the lock.
                MapListenerService mapListener = new DefaultMapListener(mds, cacheManager, handlerUtils,
                        pluginStateService);
                String mapListenerKey = getComposedMapListenerKey(mds);

                synchronized (mapListenerServiceCache) {
                    // put returns any listener another thread stored after the earlier removal,
                    // and that listener is stopped before the new one starts.
                    MapListenerService oldValue = this.mapListenerServiceCache.put(mapListenerKey, mapListener);
                    if (oldValue != null) {
                        oldValue.removeListeners();
                    }
                    mapListener.addListeners();
                }
            } else {
                LOGGER.error(
                        "MapListener service configuration problem. InMemory Service for {} path does not exist.",
                        getComposedMapListenerKey(mds));
            }
        }
    }

    private String getComposedMapListenerKey(MetaDataDefinitionData mds) {
        StringBuilder key = new StringBuilder();
        String inMemoryServicePath = mds.getInMemoryServicePath();
        String path = mds.getServiceConfiguration().getPath();
        if (StringUtils.isNotBlank(inMemoryServicePath)) {
            // Blank parts are skipped; for example, in-memory path orders and service path /api
            // give orders/api, while a blank service path gives just orders.
            key.append(inMemoryServicePath);
        }
        if (StringUtils.isNotBlank(path)) {
            key.append(path);
        }
        return key.toString();
    }

    public void removeListeners(MetaDataDefinitionData mds) {
        // A null definition, such as an event with no old value, is ignored.
        if (mds != null) {
            MapListenerService listener = null;
            String listenerKey = getComposedMapListenerKey(mds);

            synchronized (this.mapListenerServiceCache) {
                listener = this.mapListenerServiceCache.remove(listenerKey);
                if (listener != null) {
                    listener.removeListeners();
                }
            }
        }
    }

}

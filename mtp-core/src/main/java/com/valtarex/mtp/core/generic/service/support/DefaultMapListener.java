/*
 * Registers Hazelcast entry listeners on the in-memory map of one metadata definition, as set out
 * in the listenerConfiguration section of its merged schema. addListeners first creates a thread
 * pool and then registers up to three handlers (added, removed, updated), each given that pool,
 * and keeps their registration ids in a queue. removeListeners drains the queue to unregister each
 * listener, then shuts the pool down.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.valtarex.mtp.core.generic.data.repository.support.memory.JsonSQLPredicate;
import com.valtarex.mtp.core.generic.service.MapListenerService;
import com.valtarex.mtp.core.generic.service.support.map.EntryAddedMapListenerHandler;
import com.valtarex.mtp.core.generic.service.support.map.EntryRemovedMapListenerHandler;
import com.valtarex.mtp.core.generic.service.support.map.EntryUpdatedMapListenerHandler;
import com.valtarex.mtp.core.generic.utils.BasicHandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.IMap;
import com.hazelcast.map.listener.MapListener;
import com.hazelcast.query.Predicate;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class DefaultMapListener implements MapListenerService {

	/**
	 * Prefixed to the in-memory service path to name the cache whose native cache is the map; for
	 * example, path orders gives cache mtp.repository.orders.
	 */
	private static final String MTP_REPOSITORY_PREFIX = "mtp.repository.";

	public final static String ON_ENTRY_ADDED = "onEntryAdded";
	public final static String ON_ENTRY_REMOVED = "onEntryRemoved";
	public final static String ON_ENTRY_UPDATED = "onEntryUpdated";

	/**
	 * Event name passed to the handler sequence that computes a filter; FILTER, FILTER_HANDLER and
	 * LOCAL are keys read from each event's configuration object.
	 */
	public final static String ON_ENTRY_MAP_FILTER = "onEntryMapFilter";
	public final static String FILTER = "filter";
	public final static String FILTER_HANDLER = "filterHandler";
	public final static String LOCAL = "local";

	private ThreadPoolTaskExecutor executor;
	private PluginStateService pluginStateService;
	private HandlerUtils handlerUtils;
	private MetaDataDefinitionData mds;
	private IMap<String, JsonNode> inMemServMap;
	private Queue<String> concurrentLinkedQueue;
	private String inMemoryServicePath;

	@SuppressWarnings("unused")
	private DefaultMapListener() {
	}

	@SuppressWarnings("unchecked")
	public DefaultMapListener(MetaDataDefinitionData mds, CacheManager cacheManager,
			HandlerUtils handlerUtils, PluginStateService pluginStateService) {

		this.mds = mds;
		this.inMemoryServicePath = mds.getInMemoryServicePath();
		// The cache must exist and be backed by an IMap: a missing cache fails here with a
		// NullPointerException, and another native type fails the cast.
		this.inMemServMap = (IMap<String, JsonNode>) cacheManager
				.getCache(MTP_REPOSITORY_PREFIX + inMemoryServicePath).getNativeCache();
		this.concurrentLinkedQueue = new ConcurrentLinkedQueue<>();
		this.pluginStateService = pluginStateService;
		this.handlerUtils = handlerUtils;
	}

	@Override
	public void addListeners() {
		// The executor must exist before the handlers are built, because each handler constructor
		// receives the executor reference current at that moment.
		startExecutor();
		initEntryListeners();
	}

	private void startExecutor() {
		// This guard keeps a repeated addListeners from building a second pool.
		if (this.executor == null) {
			executor = new ThreadPoolTaskExecutor();
			executor.setCorePoolSize(1);
			executor.setMaxPoolSize(16);
			// One core thread grows toward 16 only once the 10000-slot queue is full, because the
			// backing ThreadPoolExecutor adds threads beyond core size only when the queue rejects
			// a task.
			executor.setQueueCapacity(10000);
			executor.setBeanName("Listener Service - " + this.mds.getId());
			executor.setThreadNamePrefix(inMemoryServicePath + "-");
			executor.initialize();
		}
	}

	@Override
	public void removeListeners() {
		removeEntryListeners();
		endExecutor();
	}

	private void endExecutor() {
		if (executor != null) {
			executor.shutdown();
			// A shut-down executor cannot be restarted, so clearing the field lets a later
			// addListeners build a fresh pool.
			executor = null;
		}
	}

	private void removeEntryListeners() {
		// poll removes each id as it is used, so a second call finds the queue empty and
		// unregisters nothing.
		String listenerId = this.concurrentLinkedQueue.poll();
		while (listenerId != null) {
			inMemServMap.removeEntryListener(listenerId);
			listenerId = this.concurrentLinkedQueue.poll();
		}
	}

	private void initEntryListeners() {
		JsonNode listenerConfiguration = this.mds.getMergedSchema().path("serviceConfiguration")
				.path("listenerConfiguration");

		// path returns a missing node instead of null, so absent keys never throw; a missing or
		// non-object section registers nothing.
		if (listenerConfiguration.isObject()) {
			JsonNode onEntryAdded = listenerConfiguration.path(ON_ENTRY_ADDED);
			if (onEntryAdded.isObject()) {
				EntryAddedMapListenerHandler entryHandler = new EntryAddedMapListenerHandler(executor,
						pluginStateService, handlerUtils);
				entryHandler.init(ON_ENTRY_ADDED, this.mds);

				String entryListenerId = addEntryListener(onEntryAdded, entryHandler);
				concurrentLinkedQueue.add(entryListenerId);
			}

			JsonNode onEntryRemoved = listenerConfiguration.path(ON_ENTRY_REMOVED);
			if (onEntryRemoved.isObject()) {
				EntryRemovedMapListenerHandler entryHandler = new EntryRemovedMapListenerHandler(executor,
						pluginStateService, handlerUtils);
				entryHandler.init(ON_ENTRY_REMOVED, this.mds);

				String entryListenerId = addEntryListener(onEntryRemoved, entryHandler);
				concurrentLinkedQueue.add(entryListenerId);
			}

			JsonNode onEntryUpdated = listenerConfiguration.path(ON_ENTRY_UPDATED);
			if (onEntryUpdated.isObject()) {
				EntryUpdatedMapListenerHandler entryHandler = new EntryUpdatedMapListenerHandler(executor,
						pluginStateService, handlerUtils);
				entryHandler.init(ON_ENTRY_UPDATED, this.mds);

				String entryListenerId = addEntryListener(onEntryUpdated, entryHandler);
				concurrentLinkedQueue.add(entryListenerId);
			}
		}
	}

	private String addEntryListener(JsonNode onEntryAdded, MapListener entryHandler) {
		String filter = onEntryAdded.path(FILTER).asText();
		String filterPredicate = getFilterFromHandler(onEntryAdded);
		// A non-empty filter from filterHandler wins over the static filter text, and missing keys
		// read as empty text; for example, static filter F with no handler result gives mainFilter
		// F.
		String mainFilter = filterPredicate.isEmpty() ? filter : filterPredicate;

		// A missing local key reads as false, so a listener is cluster-wide unless local is true.
		boolean isLocal = onEntryAdded.path(LOCAL).asBoolean();

		String listenerId;
		if (!mainFilter.isEmpty()) {
			if (isLocal) {
				// Filtered registrations pass includeValue true so that events carry entry values;
				// local listeners hear only about entries owned by this member.
				listenerId = this.inMemServMap.addLocalEntryListener(entryHandler, getPredicate(mainFilter), true);
			} else {
				listenerId = this.inMemServMap.addEntryListener(entryHandler, getPredicate(mainFilter), true);
			}
		} else {
			if (isLocal) {
				// Unlike the other three registrations, this overload takes no includeValue flag.
				listenerId = this.inMemServMap.addLocalEntryListener(entryHandler);
			} else {
				listenerId = this.inMemServMap.addEntryListener(entryHandler, true);
			}
		}
		return listenerId;
	}

	private String getFilterFromHandler(JsonNode onEntryAdded) {
		JsonNode filterNode = onEntryAdded.path(FILTER_HANDLER);
		// The handler sequence runs even when filterHandler is absent, on an entity holding only
		// the model type; any filter field left in its data is read back, as empty text if absent.
		HandlerEntity entity = new BasicHandlerEntity(null, this.mds.getModelConfiguration().getModelType(), null);
		handlerUtils.executeHandlerSequence(filterNode, entity, ON_ENTRY_MAP_FILTER);

		return entity.getData().path(FILTER).asText();
	}

	private Predicate<String, JsonNode> getPredicate(String filter) {
		return new JsonSQLPredicate(filter);
	}

}

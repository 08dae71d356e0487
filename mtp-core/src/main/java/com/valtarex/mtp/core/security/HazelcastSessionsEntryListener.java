/*
 * Listens to the clustered HTTP session map and removes the matching stored session record when a
 * session entry leaves the map. The constructor registers the listener at once, and cleanup
 * unregisters it using the id saved then. Both eviction and removal go to the same handler, which
 * deletes the record only if it exists and logs any failure. Additions, updates and whole-map
 * events are ignored.
 */
package com.valtarex.mtp.core.security;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.EntryListener;
import com.hazelcast.core.IMap;
import com.hazelcast.core.MapEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.CacheManager;

public class HazelcastSessionsEntryListener implements EntryListener<String, Object> {

	private static final Logger LOGGER = LoggerFactory.getLogger(HazelcastSessionsEntryListener.class);

	private DomainServiceFactory domainServiceFactory;

	private IMap sessionsMap;

	private String listenerId;

	public HazelcastSessionsEntryListener(DomainServiceFactory domainServiceFactory, CacheManager cacheManager) {
		this.domainServiceFactory = domainServiceFactory;

		// The Spring cache named "clustered-http-sessions" must be backed by a Hazelcast IMap, or
		// this cast fails.
		sessionsMap = (IMap) cacheManager.getCache("clustered-http-sessions").getNativeCache();
		// false asks Hazelcast to omit entry values from events, since only the key is used. The
		// returned id is kept for cleanup.
		listenerId = sessionsMap.addEntryListener(this, false);
	}

	public void cleanup() {
		// Needs the id from registration, so call it only on a constructed instance.
		sessionsMap.removeEntryListener(listenerId);
	}

	@Override
	public void entryAdded(EntryEvent<String, Object> event) {
	}

	@Override
	public void entryEvicted(EntryEvent<String, Object> event) {
		// Eviction is treated like explicit removal, so expired sessions also lose their stored
		// record.
		entryRemoved(event);
	}

	/**
	 * Check for expired sessions data in database and delete if necessary
	 *
	 * @param event the removed session entry
	 */
	@Override
	public void entryRemoved(EntryEvent<String, Object> event) {
		try {
			final DomainService sessionsService = domainServiceFactory.get("sessions");

			// The exists check keeps delete from running for keys that have no stored record.
			if (sessionsService.exists(event.getKey())) {
				sessionsService.delete(event.getKey());
			}
		} catch (Exception e) {
			// Errors are logged and swallowed so a failed delete does not break the map's event
			// delivery.
			LOGGER.error("Session removal failed!", e);
		}
	}

	@Override
	public void entryUpdated(EntryEvent<String, Object> event) {
	}

	@Override
	public void mapCleared(MapEvent event) {
	}

	@Override
	public void mapEvicted(MapEvent event) {
	}
}

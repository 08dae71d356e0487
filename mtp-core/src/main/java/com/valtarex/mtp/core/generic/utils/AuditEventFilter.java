package com.valtarex.mtp.core.generic.utils;

import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.audit.AuditEvent;
import org.springframework.stereotype.Component;

/**
 * Filter the Audit Events using the data stored in the audittrailgridmappings schema. Only audit events
 * that matches any of the audittrailgridmapping entities will return <code>True</code> in the
 * match(AuditEvent).
 *
 * The filter implements a caching system so the compare can be executed faster. Update the cache calling
 * the method refresh().
 *
 */
@Component
public class AuditEventFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditEventFilter.class);

	private static final String TYPE_PATH_DELIMITER = ".";

	private static final String MAPPING_TYPE_ATTRIBUTE = "type";
	private static final String MAPPING_PATH_ATTRIBUTE = "path";

	@Autowired
	private GenericRepositoryFactory genericRepositoryFactory;

	@Autowired
	private MetaDataDefinitionService metaDataDefinitionService;

	/**
	 * Contains all "type" attributes found in the mappings that do not contains the "path" attribute.
	 */
	private Set<String> typeFilter = new HashSet<>();

	/**
	 * Contains all "path" attributes found in the mappings that do not contains the "type" attribute.
	 */
	private Set<String> pathFilter = new HashSet<>();

	/**
	 * Contains all "type" and "path" concatenate using [type].[path] format found in the mappings where
	 * both attributes were found.
	 */
	private Set<String> typeAndPathFilter = new HashSet<>();

	/**
	 * Lock used to maintain the cache synchronized.
	 */
	private ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
	private ReentrantReadWriteLock.ReadLock readCacheLock = cacheLock.readLock();
	private ReentrantReadWriteLock.WriteLock writeCacheLock = cacheLock.writeLock();

	/**
	 * Based on the AuditEvent type and path information, returns <code>true</code> if the audit is expected
	 * to be in the list based on the filter created by the mappings stored in audittrailgridmappings.
	 * 
	 * @param audit AuditEvent being processed.
	 * @return <code>true</code> if the event is exposed and <code>false</code> to skip that event.
	 */
	public boolean match(AuditEvent audit) {

		String type = audit.getType();

		String path = null;
		// A LazyAuditEvent exposes its path directly; any other event takes it from the "path"
		// data entry, and the path stays null when that entry is absent.
		if (audit instanceof LazyAuditEvent) {
			path = ((LazyAuditEvent) audit).getPath();
		} else {
			Object pathObject = audit.getData().get("path");
			path = pathObject != null ? pathObject.toString() : null;
		}

		// The read lock lets many matches run together while keeping them out during the cache
		// swap in updateCache.
		try {
			readCacheLock.lock();
			return match(type, path);
		} finally {
			readCacheLock.unlock();
		}
	}

	/**
	 * Refreshes the cache used in the {@link #match(AuditEvent)}
	 */
	public void refresh() {

		// New sets are filled outside the lock, so match() is blocked only while updateCache
		// copies them.
		Set<String> newTypeFilter = new HashSet<>();
		Set<String> newPathFilter = new HashSet<>();
		Set<String> newTypeAndPathFilter = new HashSet<>();

		MetaDataDefinitionData metaDataDefinition = metaDataDefinitionService
				.getMetaDataDefinitionByPath("audittrailgridmappings");
		if (metaDataDefinition != null) {
			GenericRepository repository = genericRepositoryFactory
					.getGenericRepositoryByPath("audittrailgridmappings");

			Iterable<JsonNode> mappingNodes = repository.findAll();

			// An empty repository leaves the new sets empty, so updateCache clears the filters,
			// as a missing schema does.
			if (!mappingNodes.iterator().hasNext()) {
				LOGGER.debug("No Mapping found in DB using {}", "audittrailgridmappings");
			}

			for (JsonNode node : mappingNodes) {
				processMappingNode(newTypeFilter, newPathFilter, newTypeAndPathFilter, node);
			}
		}

		updateCache(newTypeFilter, newPathFilter, newTypeAndPathFilter);
	}

	/**
	 * Returns <code>true</code> if the audittrail gridmapping filter has a rule defined for the type or
	 * path or a combination between type + path. This method output will depend of the caching updated
	 * every time the method {@link #refresh()} is called.
	 * 
	 * @param type type of the audittrail event.
	 * @param path path of the audittrail event.
	 * @return <code>true</code> for events configured in the audittrailgridmapping and <code>false</code>
	 *         for the events to be hidden.
	 */
	private boolean match(String type, String path) {

		// A null type or path matches here only if null was stored, which processMappingNode never
		// does because asText() never returns null.
		if (typeFilter.contains(type)) {
			return true;
		}

		if (pathFilter.contains(path)) {
			return true;
		}

		// The combined key is built only when both values are present, e.g. type "login" and path
		// "/users" give "login./users".
		if (type != null && path != null && typeAndPathFilter.contains(createTypeAndPath(type, path))) {
			return true;
		}

		return false;
	}

	/**
	 * Add one audittrail gridmapping entity to the caching. Depending if the entity got only one of the
	 * attributes ("type" or "path") or if it has the two attributes, the proper filter is updated.
	 * 
	 * @param typeFilter filter used when the entity contains only the "type" attribute.
	 * @param pathFilter filter used when the entity contains only the "path" attribute.
	 * @param typeAndPathFilter filter used when the entity contains the two attributes.
	 * @param node audittrail gridmapping entity
	 */
	private void processMappingNode(Set<String> typeFilter, Set<String> pathFilter, Set<String> typeAndPathFilter,
			JsonNode node) {
		// path() gives a missing node for an absent attribute, but an attribute set to JSON null
		// is present and is stored as the text "null".
		JsonNode typeNode = node.path(MAPPING_TYPE_ATTRIBUTE);
		JsonNode pathNode = node.path(MAPPING_PATH_ATTRIBUTE);

		// Mapping has to have one of the attributes: type or path
		if (!typeNode.isMissingNode()) {
			if (pathNode.isMissingNode()) {
				typeFilter.add(typeNode.asText());
			} else {
				typeAndPathFilter.add(createTypeAndPath(typeNode.asText(), pathNode.asText()));
			}
		} else if (!pathNode.isMissingNode()) {
			pathFilter.add(pathNode.asText());
		}
	}

	/**
	 * Updates the caching using the new filter parameters.
	 * 
	 * @param typeFilter filter used when the mapping included the "type" attribute.
	 * @param pathFilter filter used when the mapping included the "path" attribute.
	 * @param typeAndPathFilter filter used when the mapping included both attributes.
	 */
	private void updateCache(Set<String> typeFilter, Set<String> pathFilter, Set<String> typeAndPathFilter) {
		// Clearing and refilling happen under the write lock, so readers never see half-rebuilt
		// sets.
		try {
			writeCacheLock.lock();
			this.typeFilter.clear();
			this.pathFilter.clear();
			this.typeAndPathFilter.clear();

			this.typeFilter.addAll(typeFilter);
			this.pathFilter.addAll(pathFilter);
			this.typeAndPathFilter.addAll(typeAndPathFilter);
		} finally {
			writeCacheLock.unlock();
		}
	}

	/**
	 * Returns a String representing the concatenation of the [type].[path].
	 * 
	 * @param type AuditEvent property
	 * @param path AuditEvent property
	 */
	private String createTypeAndPath(String type, String path) {
		return type + TYPE_PATH_DELIMITER + path;
	}
}

package com.valtarex.mtp.core.generic.service.support.map;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.utils.AuditEventFilter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handlers used in the audittrailgridmappings schema.
 * 
 * onAfterCreate, onAfterDelete and onAfterUpdate will refresh the {@link AuditEventFilter} cache
 * every time a new mapping is created, updated or deleted.
 *
 */
@Component("auditTrailGridMappingHandler")
public class AuditTrailGridMappingHandler implements OnAfterCreate, OnAfterUpdate, OnAfterDelete {

	@Autowired
	private AuditEventFilter auditEventFilter;

	@Override
	public JsonNode onAfterCreate(JsonNode dataIn) {
		reinitializeTempAuditGridListener();
		return dataIn;
	}

	@Override
	public JsonNode onAfterDelete(JsonNode dataIn) {
		reinitializeTempAuditGridListener();
		return dataIn;
	}

	@Override
	public JsonNode onAfterUpdate(JsonNode dataIn) {
		reinitializeTempAuditGridListener();
		return dataIn;
	}

	/**
	 * Every mapping change rebuilds the whole filter cache from the repository; the data passed in
	 * is always returned unchanged.
	 */
	private void reinitializeTempAuditGridListener() {
		auditEventFilter.refresh();
	}

}

/*
 * Reacts to each published GenericApplicationEvent by running the handler sequence that the
 * event's metadata maps to its type, then raising an audit event when the event reports itself
 * auditable. The handler key is built from the event's class name, and both steps read the same
 * metadata definition.
 */
package com.valtarex.mtp.core.generic;

import com.valtarex.mtp.core.generic.rest.events.GenericApplicationEvent;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * GenericApplicationEvent listeners of events. All the mapped handlers of the meta data strategy are executed as well
 * audit events raised if necessary
 */
@Component
public class GenericEventListener implements ApplicationListener<GenericApplicationEvent>  {

	private static final Logger LOGGER = LoggerFactory.getLogger(GenericEventListener.class);

	private static final String EVENT = "Event";
	private static final String ON = "on";

	@Autowired
	private AuditEventManager auditEventManager;
	@Autowired
	private HandlerUtils handlerUtils;


	@Override
	public void onApplicationEvent(GenericApplicationEvent event) {
		String eventName = event.getClass().getSimpleName();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Received " + eventName + " event");
		}
		JsonNode handlers = event.getMetaDataDefinition().getHandlers();
		if(handlers != null){
			// Keeps the class name up to the first "Event" and prefixes "on", so a class named
			// CreateEvent gives "onCreate". The simple name must contain "Event", or indexOf
			// returns -1 and substring throws.
			String eventHandlerName = ON + eventName.substring(0, eventName.indexOf(EVENT));
			JsonNode handlerSequence = handlers.get(eventHandlerName);
			handlerUtils.executeHandlerSequence(handlerSequence, event, eventHandlerName);
		}
		// Auditing runs whether or not any handlers were defined.
		if (event.isAuditable()) {
			auditEventManager.raiseAuditEvent(eventName, event.getMetaDataDefinition(), event.getSource(),
					event.getOldData());
		}
	}
}

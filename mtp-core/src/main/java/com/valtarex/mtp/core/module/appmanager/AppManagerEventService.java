/*
 * Builds audit events for application manager actions as JSON objects and hands them to the
 * "events" domain service from the factory. The payload overload reads applicationName and
 * applicationId from the job's parameterData and delegates to the four-argument method with no
 * start time. That method checks its required fields, fills a data object, a parameters object and
 * the top-level event fields, and formats the message from the event type's template. A failure to
 * publish is logged and never thrown back to the caller.
 */
package com.valtarex.mtp.core.module.appmanager;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for AppManager module events publishing
 *
 */
public class AppManagerEventService {

    private DomainServiceFactory domainServiceFactory;
    private static final String MESSAGE_FIELD = "message";
    private static final String SEVERITYPROGRAMMATICNAME = "severityProgrammaticName";
    private static final String CATEGORY = "category";
    private static final String CATEGORY_AUDIT = "Audit";
    private static final String TIMESTAMP = "timestamp";
    private static final String ORIGIN_ID = "originId";
    private static final String EVENTS_SERVICE_PATH = "events";
    private static final String DATA = "data";
    private static final String RESOURCE_ID = "resourceId";
    private static final String RESOURCE_NAME = "resourceName";
    private static final String START_TIME = "startTime";
    private static final String APP_NAME = "appName";
    private static final String TYPE = "type";
    private static final String PARAMETERS = "parameters";

    private static final Logger LOGGER = LoggerFactory.getLogger(AppManagerEventService.class);

    public AppManagerEventService(DomainServiceFactory domainServiceFactory) {
        this.domainServiceFactory = domainServiceFactory;
    }

    /**
     * If parameterData or either field is absent, asText(null) returns null, so the other overload
     * logs a warning and publishes nothing.
     */
    public void raiseEvent(JsonNode jobPayload, AppManagerConstants.EventType eventType) {

        JsonNode data = jobPayload.path("parameterData");
        String applicationName = data.path("applicationName").asText(null);
        String applicationId = data.path("applicationId").asText(null);

        raiseEvent(eventType, applicationName, applicationId, null);
    }

    public void raiseEvent(AppManagerConstants.EventType eventType, String applicationName, String applicationId,
            String startTime) {

        // Event type, name and id are required, while startTime is optional; any null here means
        // no event is created at all.
        if ((eventType == null) || (applicationName == null) || (applicationId == null)) {
            LOGGER.warn("Failed to publish event, required field is not populated: " +
                    "eventTye: {}, applicationName: {}, applicationId: {}", eventType, applicationName, applicationId);
            return;
        }
        ObjectNode event = JsonNodeFactory.instance.objectNode();

        ObjectNode dataNode = event.putObject(DATA);
        ObjectNode eventParameters = event.putObject(PARAMETERS);

        eventParameters.put(APP_NAME, applicationName);
        dataNode.put(APP_NAME, applicationName);
        dataNode.put("applicationId", applicationId);
        // A null or whitespace-only start time leaves startTime out of data, which is always the
        // case for events raised from a job payload.
        if(!StringUtils.isBlank(startTime)) {
            dataNode.put(START_TIME, startTime);
        }

        // The timestamp is the current instant in UTC, written in ISO 8601 form with milliseconds
        // and a zone offset.
        DateTime dateTime = new DateTime(DateTimeZone.UTC);
        event.put(TYPE, eventType.getEventID());
        event.put(TIMESTAMP, dateTime.toString(ISODateTimeFormat.dateTime()));
        event.put(CATEGORY, CATEGORY_AUDIT);

        // The application id serves as the origin id and the resource id, and the name serves as
        // the resource name.
        event.put(ORIGIN_ID, applicationId);
        event.put(RESOURCE_ID, applicationId);
        event.put(RESOURCE_NAME, applicationName);
        event.put(SEVERITYPROGRAMMATICNAME, eventType.getSeverity());

        // MessageFormat replaces {0} in the template with the application name; single quotes in a
        // template are treated as escape characters.
        event.put(MESSAGE_FIELD, MessageFormat.format(eventType.getTemplate(), applicationName));

        // Catching Exception also covers a failing factory lookup, so callers carry on whether or
        // not the event was stored.
        try {
            DomainService eventService = this.domainServiceFactory.get(EVENTS_SERVICE_PATH);
            eventService.create(event);
        } catch (Exception e) {
            LOGGER.warn("Unable to publish event: \n{}\n Root cause:", event, e);
        }
    }
}

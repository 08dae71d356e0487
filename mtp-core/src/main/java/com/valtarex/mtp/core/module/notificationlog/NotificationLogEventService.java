/*
 * Records a notification attempt as an audit event: it builds an event body from the notified
 * contact's details, the channel and the outcome, then hands the body to the events domain service
 * to be created.
 */
package com.valtarex.mtp.core.module.notificationlog;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotificationLogEventService {

	private static String T_EVT_NOTIFICATION_LOG_TYPE = "t_evt_app_notification_log";
	private static String EVENTS_SERVICE = "events";
	private static String SUCCESS = "Success";
	private static String FAILED = "Failed";
	
	@Autowired
	private DomainServiceFactory factory;

	/**
	 * The input must hold subject, text, contactName and contactAddress. The message reads
	 * "subject: text", for example "Reset: Your code is 1234", and contactName becomes the event's
	 * originId.
	 */
	public void createNotificationLog(JsonNode logEmailNode, ActionType actionType, boolean success, String statusMessage) {
		ObjectNode body = JsonUtil.createObjectNode();
		String message = logEmailNode.get("subject").asText() + ": " + logEmailNode.get("text").asText();
		body.put("message", message);
		body.put("category", "Audit");
		body.put("type", T_EVT_NOTIFICATION_LOG_TYPE);
		// The current time in UTC, as the ISO-8601 string that Joda's toString produces.
		body.put("timestamp", DateTime.now(DateTimeZone.UTC).toString());
		body.put("severityProgrammaticName", "Information");
		body.put("originId", logEmailNode.get("contactName").asText());
		body.putObject("data").put("contactAddress", logEmailNode.get("contactAddress").asText())
		.put("actionType", actionType.toString())
		.put("status", success ? SUCCESS : FAILED)
		.put("statusMessage", statusMessage);
		factory.get(EVENTS_SERVICE).create(body);
	}

}

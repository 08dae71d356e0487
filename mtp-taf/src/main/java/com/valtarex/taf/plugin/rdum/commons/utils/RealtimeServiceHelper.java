package com.valtarex.taf.plugin.rdum.commons.utils;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.commons.insight.utils.DateTimeUtil;
import com.valtarex.taf.commons.insight.utils.GddUtil;
import com.valtarex.taf.plugin.rdum.commons.enums.DeviceCategory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Helper provides the common APIs for real-time records
 *
 */
public class RealtimeServiceHelper {

    /**
     * The placeholders are filled by plain text replacement, so the device id and programmatic
     * name become part of the regular expression exactly as given. The pattern is not anchored, so
     * any cid containing this text matches.
     */
    private static final String DATAPOINT_QUERYSTRING = "$.[?(@.cid=~/{deviceId}::Base::{programmaticName}/)]";

    private DomainServiceFactory factory;


    /**
     * Exposes the factory.
     *
     * @return the service factory
     */
    public DomainServiceFactory getFactory() {
        return this.factory;
    }

    /**
     * Initializes the helper object.
     *
     * @param factory the service factory.
     */
    public RealtimeServiceHelper(DomainServiceFactory factory) {
        this.factory = factory;
    }



    /**
     * Checks if the existence of data point.
     *
     * @param deviceId          device id.
     * @param programmatciName  programmatic name.
     * @return is the data point existed
     */
    public boolean existDataPointByQuery(String deviceId, String programmatciName) {
        DomainService datapointsService = this.factory.get("datapoints");

        Filter filter = new Filter();
        // String.replace swaps every occurrence. A null deviceId or programmatic name makes it
        // throw a NullPointerException.
        String queryString = DATAPOINT_QUERYSTRING.replace("{deviceId}", deviceId);
        queryString = queryString.replace("{programmaticName}", programmatciName);

        filter.setJsonPathQuery(queryString);

        Page<JsonNode> page = datapointsService.getPage(new PageRequest(0, 1), filter);

        return page.hasContent();
    }

    /**
     * Checks the data point with -9999 value.
     *
     * @param value the value.
     * @return is the -9999 returned.
     */
    public static boolean isInvalidValue(double value) {

        // The cast truncates toward zero, so every value above -10000 and up to -9999 counts as
        // invalid. For example, -9999.5 becomes -9999 and is invalid, -9998.9 becomes -9998 and is
        // valid, and -10000.0 stays -10000 and is valid. NaN casts to 0 and is valid.
        return (int) value == -9999;

    }

    /**
     * Publishes one data point.
     *
     * @param deviceId          device id.
     * @param deviceName        device name.
     * @param programmaticName  programmatic name.
     * @param timestamp         the time stamp of data point.
     * @param value             the string vale of data point.
     * @param alarmStatus       the alarm status of data point.
     * @return the data point result
     */
    public ObjectNode publishDataPoint(String deviceId, String deviceName,
                                       String programmaticName, long timestamp,
                                       String value, int alarmStatus) {

        ObjectNode result = JsonUtil.createObjectNode();
        result.put("typ", "Datapoint");

        result.put("dt", DateTimeUtil.convertLongToUTCFormat(timestamp));
        result.put("val", value);

        // For example, deviceId "d1" and programmaticName "temp" give cid "d1::temp".
        String correlationId = deviceId + "::" + programmaticName;
        result.put("cid", correlationId);

        ObjectNode requestDataNode = result.putObject("requestData");
        requestDataNode.put("resourceId", deviceName);

        ObjectNode responseDataNode = result.putObject("responseData");
        responseDataNode.put("alarmState", alarmStatus);

        DomainService datapointsService = this.factory.get("datapoints");
        datapointsService.create(result);


        // Returns the node built here, not the result of create.
        return result;
    }

    /**
     * Publishes the alarm result.
     *
     * @param deviceId               device id.
     * @param deviceName             device name.
     * @param eventProgrammaticName  event programmatic name.
     * @param deviceCategory         device category.
     * @param engineId               engine id.
     * @param ipString               IP address.
     * @param active                 active status
     */
    public void publishAlarm(String deviceId, String deviceName, String eventProgrammaticName,
                             DeviceCategory deviceCategory, String engineId, String ipString,
                             boolean active) {

        if (active) {
            // need send alarm message.
            createAlarmEvent(deviceId, deviceName, eventProgrammaticName, deviceCategory, engineId, ipString);
        } else {
            // A clear event, named with "_clr" appended, is sent only when an active alarm exists,
            // so no clear is raised for an alarm that was never active. The active branch always
            // sends, even if the alarm is already active.
            if (existsActiveAlarm(deviceId, eventProgrammaticName)) {
                // need send clear alarm message.
                createAlarmEvent(deviceId, deviceName, eventProgrammaticName + "_clr", deviceCategory, engineId, ipString);
            }
        }


    }

    /**
     * Checks is the alarm for the event activated.
     *
     * @param deviceId              device id.
     * @param eventProgrammaticName the event programmatic name.
     * @return Is the event activated.
     */
    public boolean existsActiveAlarm(String deviceId, String eventProgrammaticName) {
        String alarmProgrammaticName = GddUtil.getAlarmProgrammaticNameByEventProgrammaticName(eventProgrammaticName);

        // The device id is matched against resourceId, which createAlarmEvent fills with the same
        // device id.
        String queryString = Criteria.where("alarmState").is("Active").and("resourceId")
                                     .is(deviceId).and("alarmTypeProgrammaticName").is(alarmProgrammaticName)
                                     .getCriteriaObject().toString();

        return DomainServiceHelper.isExistedByQuery(this.factory.get("alarms"),
                                                    queryString);
    }


    private void createAlarmEvent(String resourceId, String resourceName, String programmaticName,
                                  DeviceCategory deviceCategory, String engineId, String ipString) {

        ObjectNode node = JsonUtil.createObjectNode();

        node.put("type", programmaticName);
        node.put("category", "Device");

        ObjectNode dataNode = node.putObject("data");
        dataNode.put("triggerValue", "--");
        // deviceCategory must not be null, because name() is called on it.
        dataNode.put("deviceCategory", deviceCategory.name());
        dataNode.put("engineId", engineId);

        ObjectNode data2Node = dataNode.putObject("data");
        ArrayNode arrayNode = data2Node.putArray("agentIdentifications");

        JsonNode agentIdentificationNode = JsonUtil.createObjectNode().put("address", ipString);
        arrayNode.add(agentIdentificationNode);

        // The event time is the current UTC time, unlike data points, which take the caller's
        // timestamp.
        String timestamp = DateTimeUtil.currentUTCDate();
        node.put("timestamp", timestamp);
        node.put("resourceId", resourceId);
        node.put("resourceName", resourceName);

        DomainService eventsService = this.factory.get("eventextensions");
        eventsService.create(node);
    }

    /**
     * Transfers all active alarms to closed alarms by closing action.
     *
     * @param deviceId          device id.
     *
     */
    public void clearAllAlarm(String deviceId) {

        DomainService alarmsService = this.factory.get("alarms");

        String queryString = Criteria.where("alarmState").is("Active").and("resourceId").is(deviceId).getCriteriaObject().toString();

        // Each active alarm of the device gets its own clear action with an empty body, which
        // depends on every alarm node carrying _id.
        DomainServiceHelper.executeByQuery(alarmsService, queryString, alarmNode -> {
            String alarmId = alarmNode.get("_id").asText();

            alarmsService.executeAction(alarmId, "clear", JsonUtil.createObjectNode());
        });
    }

}

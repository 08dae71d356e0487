/*
 * Wraps domain services looked up by name ("engines", "devices", "monitoredobjects", "assets",
 * "rduaengines") to read, change and act on JSON records for engines, devices and monitored
 * objects. Most write methods first fetch a record and compare one field with the wanted value,
 * and only patch it or run a named action when the two differ, so a repeated call with the same
 * input does not write again. The status methods publish the record that the patch returns through
 * the given TopicPublisher. The query methods turn a device category and engine id into a criteria
 * document and pass its text to DomainServiceHelper. The only state is the factory given at
 * construction.
 */
package com.valtarex.taf.plugin.rdum.commons.utils;

import com.valtarex.mtp.commons.api.topics.TopicPublisher;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.commons.insight.utils.JsonNodeHelper;
import com.valtarex.taf.plugin.rdum.commons.enums.CommunicationStatus;
import com.valtarex.taf.plugin.rdum.commons.enums.DeviceCategory;
import com.valtarex.taf.plugin.rdum.commons.models.DoorDeviceModel;
import com.valtarex.taf.plugin.rdum.commons.models.EngineModel;
import com.valtarex.taf.plugin.rdum.commons.models.IdNamePair;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.data.mongodb.core.query.Criteria;

public class ConfigServiceHelper {

    /**
     * Assigned only by the constructor. Every method that does not take a service or factory as an
     * argument gets its service from here.
     */
    private DomainServiceFactory factory;

    public DomainServiceFactory getFactory() {
        return factory;
    }

    public ConfigServiceHelper(DomainServiceFactory factory) {
        this.factory = factory;
    }

    /**
     * get all engine config
     */
    public List<EngineModel> getAllEngine(DomainService specificEnginesService) {
        List<EngineModel> result = new ArrayList<>();
        // Each delivered node is mapped with EngineModel.fromJsonNode and appended in delivery
        // order. If nothing is delivered, the result is an empty list.
        specificEnginesService.forEach(null, node -> {
            EngineModel model = EngineModel.fromJsonNode(node);
            result.add(model);
        });
        return result;
    }

    /**
     * execute some action to all engine config
     */
    public void executeAllEngine(DomainService specificEnginesService, Consumer<EngineModel> consumer) {
        // The whole list is built before the consumer sees any engine. Changes the consumer makes
        // through the service therefore do not alter which engines are visited.
        getAllEngine(specificEnginesService).forEach(consumer);
    }

    /**
     * register engine if it is unregistered
     */
    public void registerEngine(String engineId) {
        DomainService enginesService = factory.get("engines");
        // path() is used so that a missing operationalState or state gives text instead of
        // throwing. That text is not "Unregistered", so such an engine is left alone.
        String state = DomainServiceHelper.getById(enginesService, engineId, "operationalState")
                .path("operationalState").path("state").asText();
        // Only the exact text "Unregistered" triggers the register action. Every other state, and
        // any other casing, skips it.
        if ("Unregistered".equals(state)) {
            enginesService.executeAction(engineId, "register", JsonUtil.createObjectNode());
        }
    }

    /**
     * register all engine which is unregistered
     */
    public void registerAllEngine(DomainServiceFactory factory, String serviceName) {
        // The factory argument, not the field, picks which service is walked, and only "_id" is
        // requested per record. registerEngine then looks each id up in the field factory's
        // "engines" service.
        DomainServiceHelper.execute(factory, serviceName,
                engine -> registerEngine(engine.get("_id").asText()), new String[]{"_id"});
    }

    /**
     * get engine communication status, and publish if it is changed
     */
    public void publishEngineStatus(DomainService enginesService, String engineId,
            CommunicationStatus newCommStatus, TopicPublisher topicPublisher) {
        JsonNode engineNode = enginesService.getById(engineId, null);
        String oldCommStatus = JsonNodeHelper.pathJsonNodeByKey(engineNode, "status.communicationStatusActual").asText();
        // The stored text is compared with the enum's name(). When they are equal, nothing is
        // patched or published.
        if (!newCommStatus.name().equals(oldCommStatus)) {
            ObjectNode patchNode = JsonUtil.createObjectNode();
            // The patch body holds only status.communicationStatusActual.
            patchNode.putObject("status").put("communicationStatusActual", newCommStatus.name());
            engineNode = enginesService.patchUpdate(engineId, patchNode);
            // The published node is the one returned by patchUpdate, not the copy fetched before
            // the change.
            topicPublisher.publish(engineNode);
        }
    }

    /**
     * get device (door) communication status, and publish if its status is changed<br>
     * publish device if it is changed
     */
    public boolean publishDeviceStatus(String deviceId, CommunicationStatus newCommStatus,
            TopicPublisher topicPublisher) {
        DomainService devicesService = factory.get("devices");
        JsonNode deviceNode = devicesService.getById(deviceId, null);
        String oldCommStatus = JsonNodeHelper.pathJsonNodeByKey(deviceNode, "status.communicationStatusActual").asText();
        // The flag is returned so the caller can tell whether a patch and publish took place.
        boolean isStatusChanged = !newCommStatus.name().equals(oldCommStatus);
        if (isStatusChanged) {
            ObjectNode patchNode = JsonUtil.createObjectNode();
            patchNode.putObject("status").put("communicationStatusActual", newCommStatus.name());
            deviceNode = devicesService.patchUpdate(deviceId, patchNode);
            topicPublisher.publish(deviceNode);
        }
        return isStatusChanged;
    }

    /**
     * @return device id
     */
    public String createDoorDevice(String name, String engineId, String specificationProgrammaticName,
            DeviceCategory deviceCategory, String ipString, int port, int doorNo) {
        DomainService devicesService = factory.get("devices");
        DoorDeviceModel device = new DoorDeviceModel(name, engineId, specificationProgrammaticName, deviceCategory,
                ipString, port, doorNo);
        // The model is serialized and sent as the body of a new devices record.
        JsonNode body = device.toJsonNode();
        JsonNode deviceNode = devicesService.create(body);
        // The id is read from the created record's "_id". If that field is absent, get returns
        // null and asText throws a NullPointerException.
        return deviceNode.get("_id").asText();
    }

    public List<JsonNode> getAllFromMonitoredObject(DeviceCategory deviceCategory, String engineId) {
        DomainService service = factory.get("monitoredobjects");
        // Both conditions must hold: the category equals deviceCategory.name() and the engine
        // criteria's engineId equals engineId. The criteria document is passed on in its string
        // form.
        String queryString = Criteria.where("objectCorrelations.data.category").is(deviceCategory.name())
                .and("monitoringConfiguration.engineCriteria.engineId").is(engineId).getCriteriaObject().toString();
        // Returns every matching monitored object, not only the first.
        return DomainServiceHelper.getAllByQuery(service, queryString);
    }

    /**
     * get device id and name of current engine
     */
    public IdNamePair getObjectIdAndNameFromMonitoredObject(String engineId, DeviceCategory deviceCategory) {
        DomainService monitoredObjectService = factory.get("monitoredobjects");
        String queryString = Criteria.where("objectCorrelations.data.category").is(deviceCategory.name())
                .and("monitoringConfiguration.engineCriteria.engineId").is(engineId).getCriteriaObject().toString();
        // Uses the same query as getAllFromMonitoredObject but keeps a single match. A null result
        // means no match and leads to a null return.
        JsonNode monitoredObject = DomainServiceHelper.getOneByQuery(monitoredObjectService, queryString);
        IdNamePair result = null;
        if (monitoredObject != null) {
            // Reads the correlated object's objectId and objectName, not the monitored object's
            // own _id and name.
            String id = monitoredObject.get("objectId").asText();
            String name = monitoredObject.get("objectName").asText();
            result = new IdNamePair(id, name);
        }
        return result;
    }

    /** get device id and name by device category and engine id */
    public IdNamePair getDeviceIdAndName(String engineId, DeviceCategory deviceCategory) {
        DomainService devicesService = factory.get("devices");
        // Matches on primaryCategoryProgrammaticName of the device record, unlike the
        // monitored-object queries, which match objectCorrelations.data.category.
        String queryString = Criteria.where("primaryCategoryProgrammaticName").is(deviceCategory.name())
                .and("monitoringConfiguration.engineCriteria.engineId").is(engineId).getCriteriaObject().toString();
        JsonNode device = DomainServiceHelper.getOneByQuery(devicesService, queryString);
        IdNamePair result = null;
        if (device != null) {
            // Here the device's own _id and name are returned. With no match, the result stays
            // null.
            String id = device.get("_id").asText();
            String name = device.get("name").asText();
            result = new IdNamePair(id, name);
        }
        return result;
    }

    /** enable monitoring function if its state is not enabled */
    public void enableMonitoring(String deviceId) {
        DomainService service = factory.get("assets");
        JsonNode deviceNode = service.getById(deviceId, null);
        JsonNode node = deviceNode.path("monitoringConfiguration");
        // Any state other than the exact text "Enabled", including a missing field, triggers the
        // enablemonitoring action.
        boolean needsEnabling = !node.path("monitoringState").asText().equals("Enabled");
        if (needsEnabling) {
            service.executeAction(deviceId, "enablemonitoring", JsonUtil.createObjectNode());
        }

    }

    /** disable monitoring function if its state is not disabled */
    public void disableMonitoring(String deviceId) {
        // As in enableMonitoring, lookup or action failures propagate to the caller.
        DomainService service = factory.get("assets");
        JsonNode deviceNode = service.getById(deviceId, null);
        JsonNode node = deviceNode.path("monitoringConfiguration");
        // Mirrors enableMonitoring. Any state other than the exact "Disabled" triggers
        // disablemonitoring.
        boolean needsDisabling = !node.path("monitoringState").asText().equals("Disabled");
        if (needsDisabling) {
            service.executeAction(deviceId, "disablemonitoring", JsonUtil.createObjectNode());
        }
    }

    public String getIpStringByEngineId(String engineId) {
        DomainService rduaenginesService = factory.get("rduaengines");
        JsonNode rduaEngine = rduaenginesService.getById(engineId, null);
        // Returns the identification.address text from the rduaengines record with that id, with
        // no parsing.
        return JsonNodeHelper.pathJsonNodeByKey(rduaEngine, "identification.address").asText();
    }

}

/*
 * Base for monitored devices; it reads a device from either of two JSON layouts and writes it back
 * as a creation payload. The two deserialize methods differ only in key names: objectId,
 * objectName and objectCorrelations against _id, name and correlations. Both take systemId,
 * resourceId and data from the first correlation only. toJsonNode rebuilds the payload and points
 * the shared data field at the new correlation's data, which subclasses then extend.
 */
package com.valtarex.taf.plugin.rdum.commons.models;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.taf.plugin.rdum.commons.enums.CommunicationStatus;
import com.valtarex.taf.plugin.rdum.commons.enums.DeviceCategory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public abstract class DeviceModel extends BaseModel {
    private String engineId;
    private String monitoringSpecificationProgrammaticName;

    /**
     * Neither deserialize method sets this field, so a parsed model keeps DEVICE; only the
     * six-argument constructor changes it.
     */
    private DeviceCategory deviceCategory = DeviceCategory.DEVICE;
    protected String systemId;
    protected String resourceId;
    protected ObjectNode data;

    public String getEngineId() {
        return engineId;
    }

    public DeviceModel() {
    }

    public DeviceModel(String name, String engineId, String specificationProgrammaticName,
                       DeviceCategory deviceCategory,String systemId, String resourceId) {
        this.name = name;
        this.engineId = engineId;
        this.monitoringSpecificationProgrammaticName = specificationProgrammaticName;

        this.deviceCategory = deviceCategory;
        this.systemId = systemId;
        this.resourceId = resourceId;
    }

    protected void deserializeMonitoredObject(JsonNode dataIn) {
        id = dataIn.get("objectId").asText();
        name = dataIn.get("objectName").asText();
        engineId = dataIn.path("monitoringConfiguration").path("engineCriteria").get("engineId").asText();

        // An absent or empty correlation array makes get(0) return null, and the next line then
        // throws NullPointerException.
        ObjectNode objectCorrelation = (ObjectNode) dataIn.path("objectCorrelations").get(0);
        systemId = objectCorrelation.get("systemId").asText();
        resourceId = objectCorrelation.get("resourceId").asText();
        // A correlation without a data entry yields a missing node, and this cast throws
        // ClassCastException.
        data = (ObjectNode) objectCorrelation.path("data");

        JsonNode status = dataIn.path("status").path("communicationStatusActual");
        if (!status.isMissingNode()) {
            String statusString = status.asText();
            // valueOf is case-sensitive and throws IllegalArgumentException for any text other
            // than Normal, NotCommunicating or Undefined.
            communicationStatus = CommunicationStatus.valueOf(statusString);
        }
    }

    protected void deserializeBaseObject(JsonNode dataIn) {
        id = dataIn.get("_id").asText();
        name = dataIn.get("name").asText();
        engineId = dataIn.path("monitoringConfiguration").path("engineCriteria").get("engineId").asText();

        // The same null and cast failures as in deserializeMonitoredObject apply when correlations
        // is absent, empty or lacks data.
        ObjectNode objectCorrelation = (ObjectNode) dataIn.path("correlations").get(0);
        systemId = objectCorrelation.get("systemId").asText();
        resourceId = objectCorrelation.get("resourceId").asText();
        data = (ObjectNode) objectCorrelation.path("data");

        JsonNode status = dataIn.path("status").path("communicationStatusActual");
        if (!status.isMissingNode()) {
            String statusString = status.asText();
            communicationStatus = CommunicationStatus.valueOf(statusString);
        }
    }

    public JsonNode toJsonNode() {
        ObjectNode result = JsonUtil.createObjectNode();

        //root properties
        result.put("name", name);
        result.put("monitorable", true);

        //engine assignment
        ObjectNode monitoringConfiguration = result.putObject("monitoringConfiguration");
        monitoringConfiguration.putObject("engineCriteria").put("engineId", engineId);
        ObjectNode monitoredSpecification = JsonUtil.createObjectNode();
        monitoredSpecification.put("monitoringSpecificationProgrammaticName", monitoringSpecificationProgrammaticName);
        monitoringConfiguration.putArray("monitoredSpecifications").add(monitoredSpecification);

        //device category
        result.put("primaryCategoryProgrammaticName", deviceCategory.name());

        //resource <-> system relationship
        ArrayNode correlations = result.putArray("correlations");
        ObjectNode correlation = JsonUtil.createObjectNode();
        correlation.put("systemId", systemId);
        correlation.put("resourceId", resourceId);

        //store device category in resource data
        data = correlation.putObject("data");
        data.put("category", deviceCategory.name());

        correlations.add(correlation);
        return result;
    }
}

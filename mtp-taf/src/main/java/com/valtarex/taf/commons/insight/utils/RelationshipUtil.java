package com.valtarex.taf.commons.insight.utils;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.rdum.commons.utils.DomainServiceHelper;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads relationship records that link a sourceId to a targetId, looked up from either side.
 */
public class RelationshipUtil {

    /**
     * get relations-ships by a deviceID ,then get the relate-targetIds(channels/dosPorts)
     *
     * @param serviceName the name of relations(sourced fields:sourceId)
     * @param deviceId   the deviceId
     * @return the all targetIds(channelIds/dosPortIds)
     */
    public static List<String> getTargetIds(DomainServiceFactory factory, String serviceName, String deviceId) {
        List<String> channelIds = new ArrayList<String>();
        // Only targetId is asked for; a record without it adds "", since asText on a missing node
        // gives "". Duplicates are kept in record order.
        getBySourceId(factory, serviceName, deviceId, "targetId")
                .forEach(relationship -> channelIds.add(relationship.path("targetId").asText()));
        return channelIds;
    }

    /**
     * Returns the records of serviceName whose sourceId equals value; properties passes through to
     * getAllByProperty unchanged.
     */
    public static List<JsonNode> getBySourceId(DomainServiceFactory factory, String serviceName, String value, String... properties) {
        return DomainServiceHelper.getAllByProperty(factory, serviceName, "sourceId", value, properties);
    }

    /**
     * get relations-ships by a channelId/dosPortId ,then get the relate-sourceIds(devices)
     *
     * @param serviceName the name of relations(sourced fields:sourceId)
     * @param channelId   the channelId/dosPortId
     * @return the all sourceIds(deviceIds)
     */
    public static List<String> getSourceIds(DomainServiceFactory factory, String serviceName, String channelId) {
        List<String> deviceIds = new ArrayList<String>();
        // Same as getTargetIds with the roles swapped: it matches on targetId and collects
        // sourceId.
        getByTargetId(factory, serviceName, channelId, "sourceId").forEach(relationship -> deviceIds.add(relationship.path("sourceId").asText()));
        return deviceIds;
    }

    public static List<JsonNode> getByTargetId(DomainServiceFactory factory, String serviceName, String value, String... properties) {
        return DomainServiceHelper.getAllByProperty(factory, serviceName, "targetId", value, properties);
    }
}

/*
 * Tests ConfigServiceHelper and TopicPublisher against in-memory domain services. The factory
 * looks up services by type name in a map, and each service is a dynamic proxy over a JSON array
 * of records. getPage filters the records by the JSON query of the Filter, and executeAction logs
 * each call to published, so that a test can assert what was sent.
 */
package com.valtarex.taf.plugin.rdum.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.commons.api.topics.TopicPublisher;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.rdum.commons.enums.CommunicationStatus;
import com.valtarex.taf.plugin.rdum.commons.enums.DeviceCategory;
import com.valtarex.taf.plugin.rdum.commons.models.IdNamePair;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.data.domain.PageImpl;

public class ConfigServiceHelperTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, DomainService> services = new HashMap<>();
    /**
     * Each entry is the three executeAction arguments joined by spaces; in the status test these
     * are the topic id, the action and the payload.
     */
    private final List<String> published = new ArrayList<>();

    private final DomainServiceFactory factory = new DomainServiceFactory() {
        public boolean isAvailable(String type) { return services.containsKey(type); }
        public boolean exists(String type) { return services.containsKey(type); }
        public DomainService get(String type) { return services.get(type); }
    };

    /** An in-memory service over JSON records; a query matches dotted paths by equality. */
    private DomainService service(String records) throws IOException {
        // Records are written with single quotes and turned into JSON by swapping them for double
        // quotes, so no name or value may contain an apostrophe.
        JsonNode all = MAPPER.readTree(records.replace('\'', '"'));
        return (DomainService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DomainService.class},
                (proxy, method, args) -> {
                    // Dispatch is by method name alone; any method not handled here throws
                    // UnsupportedOperationException, so a helper that calls one fails the test.
                    switch (method.getName()) {
                        case "getIdProperty":
                            return "_id";
                        case "getById":
                            // get(0) throws IndexOutOfBoundsException when no record has the id.
                            return find(all, MAPPER.createObjectNode().put("_id", (String) args[0])).get(0);
                        case "getPage":
                            String query = ((Filter) args[1]).getQuery();
                            // A null query becomes an empty object, which matches every record.
                            return new PageImpl<>(find(all, query == null ? MAPPER.createObjectNode() : MAPPER.readTree(query)));
                        case "patchUpdate":
                            // The patch itself is returned as the updated record.
                            return args[1];
                        case "executeAction":
                            published.add(args[0] + " " + args[1] + " " + args[2]);
                            return null;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * A record is kept only when every field of where is equal to the value at that path in the
     * record.
     */
    private static List<JsonNode> find(JsonNode all, JsonNode where) {
        List<JsonNode> found = new ArrayList<>();
        all.forEach(found::add);
        return found.stream().filter(record -> {
            for (Iterator<String> names = where.fieldNames(); names.hasNext();) {
                String name = names.next();
                // A dotted name becomes a JSON Pointer, e.g.
                // "monitoringConfiguration.engineCriteria.engineId" to
                // "/monitoringConfiguration/engineCriteria/engineId"; an absent path yields a
                // missing node, which equals no value. Equality is by node type too, so the text
                // "1" does not match the number 1.
                if (!where.get(name).equals(record.at("/" + name.replace('.', '/')))) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());
    }

    @Test
    public void findsTheIdAndNameOfTheEnginesDevice() throws IOException {
        services.put("devices", service("[{'_id':'d1','name':'Front door','primaryCategoryProgrammaticName':'DOOR',"
                + "'monitoringConfiguration':{'engineCriteria':{'engineId':'e1'}}}]"));
        ConfigServiceHelper helper = new ConfigServiceHelper(factory);

        // The test expects the device whose engine criteria hold engine e1 and whose category is
        // DOOR.
        IdNamePair device = helper.getDeviceIdAndName("e1", DeviceCategory.DOOR);

        assertEquals("d1", device.getId());
        assertEquals("Front door", device.getName());
    }

    @Test
    public void publishesADeviceStatusOnlyWhenItChanges() throws IOException {
        services.put("devices", service("[{'_id':'d1','status':{'communicationStatusActual':'Normal'}}]"));
        // Name and owner match the publisher's constructor arguments below; the id t1 is what
        // appears in the published entry.
        services.put("topics", service("[{'_id':'t1','name':'deviceStatus','owner':'rdum'}]"));
        ConfigServiceHelper helper = new ConfigServiceHelper(factory);
        TopicPublisher publisher = new TopicPublisher(factory, "deviceStatus", "rdum");

        // The stored status is already Normal, so nothing is published and false is returned; the
        // change to NotCommunicating publishes once and returns true.
        assertFalse(helper.publishDeviceStatus("d1", CommunicationStatus.Normal, publisher));
        assertTrue(helper.publishDeviceStatus("d1", CommunicationStatus.NotCommunicating, publisher));

        // One entry only, and its payload holds just the changed status field.
        assertEquals("[t1 publish {\"status\":{\"communicationStatusActual\":\"NotCommunicating\"}}]", published.toString());
    }
}

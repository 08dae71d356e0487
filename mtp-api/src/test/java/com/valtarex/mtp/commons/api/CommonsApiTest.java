/*
 * Checks QueryResultHelper, DatabaseUtility and TopicPublisher against in-memory DomainService
 * proxies that a map-backed factory hands out. Each proxy logs every call it receives into calls,
 * so tests can count page fetches and see which actions ran. getPage filters the proxy's own
 * records, so no database is needed.
 */
package com.valtarex.mtp.commons.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtarex.mtp.commons.api.db.DatabaseUtility;
import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.api.topics.TopicPublisher;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

public class CommonsApiTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Maps a service name to its proxy; tests register services here first, and an unknown name
     * gives null.
     */
    private final Map<String, DomainService> services = new HashMap<>();
    /**
     * One log shared by every proxy of this test instance, in call order; executeAction entries
     * also carry the id, action and message.
     */
    private final List<String> calls = new ArrayList<>();

    private final DomainServiceFactory factory = new DomainServiceFactory() {
        public boolean isAvailable(String type) { return services.containsKey(type); }
        public boolean exists(String type) { return services.containsKey(type); }
        public DomainService get(String type) { return services.get(type); }
    };

    /** An in-memory service: getPage keeps the records whose fields equal every field of the query. */
    private DomainService service(List<ObjectNode> records) {
        // Apart from getIdProperty and getPage, each method, executeAction included, is only
        // logged and returns null.
        return (DomainService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DomainService.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (method.getName().equals("executeAction") ? " " + args[0] + " " + args[1] + " " + args[2] : ""));
                    if (method.getName().equals("getIdProperty")) {
                        return "_id";
                    }
                    if (!method.getName().equals("getPage")) {
                        return null;
                    }
                    String query = ((Filter) args[1]).getQuery();
                    // A null query matches every record, since an empty object has no field to
                    // compare.
                    JsonNode where = query == null ? MAPPER.createObjectNode() : MAPPER.readTree(query);
                    List<JsonNode> found = records.stream().filter(r -> matches(r, where)).collect(Collectors.toList());
                    Pageable page = (Pageable) args[0];
                    // The offset is clamped so a page past the end is empty, and found.size() as
                    // the total lets hasNext stop: 250 matches at size 100 give 100, 100 and 50
                    // records, and the third page has no next.
                    int from = Math.min(page.getOffset(), found.size());
                    return new PageImpl<>(found.subList(from, Math.min(from + page.getPageSize(), found.size())), page, found.size());
                });
    }

    private static boolean matches(JsonNode record, JsonNode where) {
        for (Iterator<String> names = where.fieldNames(); names.hasNext();) {
            String name = names.next();
            // A field the record lacks reads as null here, which never equals the query value.
            if (!where.get(name).equals(record.get(name))) {
                return false;
            }
        }
        return true;
    }

    private static List<ObjectNode> things(int count) {
        List<ObjectNode> records = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Ids run upward from r0 and names alternate starting with even, so 250 records hold
            // 125 of each name and r1 is the first odd one.
            records.add(MAPPER.createObjectNode().put("_id", "r" + i).put("name", i % 2 == 0 ? "even" : "odd"));
        }
        return records;
    }

    @Test
    public void streamPagesThroughEveryRecordWhenTheFilterIsNull() {
        DomainService service = service(things(250));

        assertEquals(250, QueryResultHelper.stream(service, null).distinct().count());
        // Exactly three pages, so the stream stops after the 50-record page instead of asking for
        // a fourth.
        assertEquals(Collections.nCopies(3, "getPage"), calls);
    }

    @Test
    public void databaseUtilityFindsByFilterAndByProperty() {
        services.put("things", service(things(250)));
        Filter odd = Filter.create("{\"name\":\"odd\"}");

        assertEquals(125, DatabaseUtility.getAllEntitiesInService(odd, "things", factory).size());
        assertEquals("r1", DatabaseUtility.getFirstItemOnServiceByFilter(odd, "things", factory).get("_id").asText());
        // The proxy parses the filter string this method builds, so that string must read as JSON
        // whose name field is even.
        assertEquals("r0", DatabaseUtility.getIdInFindOnebyProperty("name", "even", "things", factory));
        assertNull(DatabaseUtility.getIdInFindOnebyProperty("name", "none", "things", factory));
    }

    @Test
    public void topicPublisherRunsThePublishActionOfItsTopicRecordOnly() {
        services.put("topics", service(Collections.singletonList(
                MAPPER.createObjectNode().put("_id", "t1").put("name", "installs").put("owner", "core"))));
        ObjectNode message = MAPPER.createObjectNode().put("progress", 50);

        new TopicPublisher(factory, "installs", "core").publish(message);
        // The owner differs from the stored record, so no topic is found and no action may run.
        new TopicPublisher(factory, "installs", "someone-else").publish(message);

        // Only executeAction entries are compared, so the lookups each publish makes don't matter.
        assertEquals(Collections.singletonList("executeAction t1 publish {\"progress\":50}"),
                calls.stream().filter(c -> c.startsWith("executeAction")).collect(Collectors.toList()));
    }
}

/*
 * post and get prefix the API base, and create also asserts 201 and returns the new id. values
 * turns one field of the embedded items into a list whose toString, such as "[w1, w2]", is
 * compared. Records stay on the shared server between tests, so each test gives its data its own
 * prefix and selects by that prefix, or uses >= where other records may be counted.
 */
package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.core.TestServer.Answer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The generic REST jobs over the shared server: collections, query actions, schema-defined
 * actions, relations, dynamic services and features.
 */
public class GenericRestJobsTest {

    private static final String API = "/api/rest/v1";

    private static Answer post(String path, String body) throws Exception {
        return TestServer.call("POST", API + path, body);
    }

    private static Answer get(String path) throws Exception {
        return TestServer.call("GET", API + path, null);
    }

    private static String create(String path, String body) throws Exception {
        Answer answer = post(path, body);
        // The body is the failure message, so a failed create shows the server's error.
        assertEquals(String.valueOf(answer.body), 201, answer.status);
        return answer.createdId();
    }

    /**
     * Keeps the items in their order, so the comparisons also check the order the server returns.
     */
    private static List<String> values(JsonNode items, String field) {
        List<String> values = new ArrayList<>();
        items.forEach(item -> values.add(item.path(field).asText()));
        return values;
    }

    @Test
    public void collectionsEmbedTheirItemsUnderTheServicePathAndArePagedByTheSettings() throws Exception {
        create("/localizedstrings", "{\"key\": \"paged.one\"}");
        create("/localizedstrings", "{\"key\": \"paged.two\"}");

        // Even with limit=1, the items are embedded under the service path localizedstrings.
        JsonNode page = get("/localizedstrings?limit=1").body;
        assertEquals(1, page.path("_embedded").path("localizedstrings").size());
        assertEquals(1, page.path("page").path("size").asInt());
        assertTrue(page.path("page").path("totalElements").asInt() >= 2);
        // A limit above the setting is capped: asking for 5000 gives a page size of 1000.
        assertEquals(1000, get("/localizedstrings?limit=5000").body.path("page").path("size").asInt());

        // The query is the URL-encoded {"key":{"$regex":"^paged"}}. The next link is absolute, so
        // the base URL is stripped before it is passed to call.
        String next = get("/localizedstrings?limit=1&query=%7B%22key%22:%7B%22%24regex%22:%22%5Epaged%22%7D%7D").body.at("/_links/next/href").asText();
        JsonNode second = TestServer.call("GET", next.substring(TestServer.baseUrl().length()), null).body;
        // The first page holds paged.one, so the second page starts with paged.two, the second
        // string created.
        assertEquals("paged.two", second.at("/_embedded/localizedstrings/0/key").asText());
    }

    @Test
    public void queryActionsCountDistinctAggregateAndDeleteWithQuery() throws Exception {
        // query.b is created twice, so the count below is 3 while distinct yields only the 2 keys.
        for (String key : new String[] {"query.a", "query.b", "query.b"}) {
            create("/localizedstrings", "{\"key\": \"" + key + "\", \"message\": {\"en\": \"" + key + "\"}}");
        }
        String matches = "{\"key\": {\"$in\": [\"query.a\", \"query.b\"]}}";

        assertEquals(3, post("/localizedstrings/count", "{\"query\": " + matches + "}").body.path("result").asInt());
        assertEquals("[\"query.a\",\"query.b\"]",
                post("/localizedstrings/distinct", "{\"query\": " + matches + ", \"field\": \"key\"}").body.path("result").toString());
        // The pipeline runs on the server, and $count leaves one document whose n is the 2 query.b
        // records.
        assertEquals(2, post("/localizedstrings/aggregate", "{\"pipeline\": [{\"$match\": {\"key\": \"query.b\"}}, {\"$count\": \"n\"}]}")
                .body.path("result").path(0).path("n").asInt());
        // distinct without a field is refused with 400.
        assertEquals(400, post("/localizedstrings/distinct", "{\"query\": " + matches + "}").status);

        // An empty query is refused, so deletewithquery cannot empty a whole collection.
        Answer empty = post("/localizedstrings/deletewithquery", "{\"query\": {}}");
        assertEquals(400, empty.status);
        assertEquals("mtp.core.error.collection.action.delete.with.query.empty", empty.body.path("mtpError").asText());
        // Deletes both query.b records, which leaves only query.a, so the count is 1.
        assertEquals(204, post("/localizedstrings/deletewithquery", "{\"query\": {\"key\": \"query.b\"}}").status);
        assertEquals(1, post("/localizedstrings/count", "{\"query\": " + matches + "}").body.path("result").asInt());
    }

    @Test
    public void schemaDefinedActionsRunTheirHandlersAndOthersAreRefused() throws Exception {
        // Finds the topics schema by its id field and takes the _id of the first match.
        String topicsDefinition = get("/metadatadefinitions?query=%7B%22id%22:%22http://valtarex.com/schemas/topics-schema-v1%22%7D")
                .body.path("_embedded").path("metadatadefinitions").path(0).path("_id").asText();

        Answer effective = post("/metadatadefinitions/" + topicsDefinition + "/geteffective", null);
        assertEquals(201, effective.status);
        assertEquals("topics", effective.body.path("serviceConfiguration").path("path").asText());
        // The effective schema also carries the _createdBy property.
        assertTrue(effective.body.path("properties").has("_createdBy"));

        String topic = create("/topics", "{\"name\": \"actions.topic\", \"owner\": \"core\"}");
        // publish is declared for topics, and its handler answers 201.
        assertEquals(201, post("/topics/" + topic + "/publish", "{\"text\": \"hello\"}").status);

        Answer undeclared = post("/topics/" + topic + "/nosuchaction", "{}");
        assertEquals(400, undeclared.status);
        assertEquals("mtp.core.error.service.action.not.found", undeclared.body.path("mtpError").asText());
    }

    @Test
    public void relationsLeadFromEachEndToTheOther() throws Exception {
        String alice = create("/users", "{\"username\": \"relation.alice\", \"password\": \"Alice#Pass2024x\"}");
        String bob = create("/users", "{\"username\": \"relation.bob\", \"password\": \"Bob#Pass2024xy\"}");
        String ops = create("/usergroups", "{\"name\": \"ops\", \"programmaticName\": \"relation.ops\"}");
        String devs = create("/usergroups", "{\"name\": \"devs\", \"programmaticName\": \"relation.devs\"}");
        // alice joins ops and devs, and bob joins only ops, so ops has two members and alice has
        // two groups.
        for (String[] link : new String[][] {{alice, ops}, {alice, devs}, {bob, ops}}) {
            create("/usergroupmembers", "{\"sourceId\": \"" + link[0] + "\", \"targetId\": \"" + link[1] + "\"}");
        }

        JsonNode groups = get("/users/" + alice + "/usergroupmembers/usergroups").body;
        assertEquals("[relation.ops, relation.devs]",
                values(groups.path("_embedded").path("usergroups"), "programmaticName").toString());
        JsonNode members = get("/usergroups/" + ops + "/usergroupmembers/users").body.path("_embedded").path("users");
        assertEquals("[relation.alice, relation.bob]", values(members, "username").toString());
        // Each user reached this way carries _usergroups, the relation record, whose targetId is
        // the group it was reached from.
        assertEquals(ops, members.path(1).path("_usergroups").path("targetId").asText());

        // A relation from a record to itself is refused.
        assertEquals(400, post("/usergroupmembers", "{\"sourceId\": \"" + alice + "\", \"targetId\": \"" + alice + "\"}").status);
    }

    @Test
    public void aDefinedServiceTakesRequestsUntilItsDefinitionIsDeleted() throws Exception {
        // Defines a service at widgets, with a unique index on name, a writeOnly code property and
        // name required.
        String definition = create("/metadatadefinitions", "{\"id\": \"http://valtarex.com/schemas/test-widgets-schema-v1\","
                + " \"$schema\": \"http://valtarex.com/schemas/core-schema-v1\", \"type\": \"object\", \"definitionType\": \"service\","
                + " \"modelConfiguration\": {\"modelType\": \"Widget\"},"
                + " \"serviceConfiguration\": {\"path\": \"widgets\", \"serviceExposed\": true, \"repositoryConfiguration\":"
                + " {\"collection\": \"widgets\", \"indexes\": [{\"keys\": {\"name\": 1}, \"options\": {\"unique\": true}}]}},"
                + " \"properties\": {\"name\": {\"type\": \"string\"}, \"code\": {\"type\": \"string\", \"modifier\": \"writeOnly\"}},"
                + " \"required\": [\"name\"]}");

        // The new service is listed at the API root as soon as its definition is stored.
        assertTrue(get("").body.path("_links").has("widgets"));
        create("/widgets", "{\"name\": \"w1\", \"code\": \"c1\"}");
        create("/widgets", "{\"name\": \"w2\"}");
        assertEquals("[w1, w2]", values(get("/widgets").body.path("_embedded").path("widgets"), "name").toString());
        // The projection asks for code, but writeOnly keeps the value c1 out of every answer.
        assertFalse(get("/widgets?properties=%7B%22_id%22:0,%22code%22:1%7D").body.toString().contains("c1"));
        StringBuilder more = new StringBuilder("[{\"name\": \"m0\"}");
        // Builds 1100 items, more than the 1000 page cap, and bulk stores them in one request.
        for (int n = 1; n < 1100; n++) {
            more.append(", {\"name\": \"m").append(n).append("\"}");
        }
        assertEquals(201, post("/bulk/widgets", more.append("]").toString()).status);
        // w1 already exists, so the unique index on name makes this create fail with 400.
        assertEquals(400, post("/widgets", "{\"name\": \"w1\"}").status);
        assertEquals("http://valtarex.com/schemas/test-widgets-schema-v1", get("/effectiveschema/widgets").body.path("id").asText());

        // The definition cannot be deleted while widget records exist; after deletewithquery the
        // same delete answers 204.
        assertEquals(400, TestServer.call("DELETE", API + "/metadatadefinitions/" + definition, null).status);
        assertEquals(204, post("/widgets/deletewithquery", "{\"query\": {\"name\": {\"$exists\": true}}}").status);
        assertEquals(204, TestServer.call("DELETE", API + "/metadatadefinitions/" + definition, null).status);
        // Once the definition is deleted, the link, the collection and the effective schema are
        // all gone.
        assertTrue(!get("").body.path("_links").has("widgets"));
        assertEquals(404, get("/widgets").status);
        assertEquals(404, get("/effectiveschema/widgets").status);
    }

    @Test
    public void featuresAreListedByTheirKnownNamesOnly() throws Exception {
        for (String feature : new String[] {"applications", "plugins", "capabilities"}) {
            // The feature name is the assertion message, so a failure tells which feature answered
            // wrongly.
            assertEquals(feature, 200, get("/features/" + feature).status);
        }
        // A name outside the known three answers 405.
        assertEquals(405, get("/features/other").status);
    }
}

package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;

import org.junit.Test;

/**
 * Commands run as jobs, the scheduler and queues over the shared server.
 */
public class JobsAndQueuesJobsTest {

    private static final String API = "/api/rest/v1";

    private static JsonNode get(String path) throws Exception {
        return TestServer.call("GET", API + path, null).body;
    }

    private static String logoutTopic() throws Exception {
        return get("/topics?query=%7B%22name%22:%22logout%22%7D").at("/_embedded/topics/0/_id").asText();
    }

    @Test
    public void aJobRunsItsCommandAndKeepsTheResult() throws Exception {
        String job = TestServer.call("POST", API + "/jobs", "{\"commandProgrammaticName\": \"core.service\", \"runOnCreate\": true,"
                + " \"parameterData\": {\"method\": \"get\", \"path\": \"topics\", \"resourceId\": \"" + logoutTopic() + "\"}}").createdId();

        JsonNode ended = get("/jobs/" + job);
        assertEquals("Completed", ended.path("state").asText());
        assertEquals("logout", ended.at("/results/0/outcome/returnedData/responseBody/name").asText());
        assertEquals("mtp.core.error.command.not.found", TestServer.call("POST", API + "/jobs",
                "{\"commandProgrammaticName\": \"no.such.command\", \"runOnCreate\": true}").body.path("mtpError").asText());
    }

    @Test
    public void aScheduleRunsItsCommandUntilItIsDisabled() throws Exception {
        String schedule = "{\"name\": \"%s\", \"commandProgrammaticName\": \"core.service\", \"active\": true,"
                + " \"schedule\": {\"startTime\": \"" + Instant.now() + "\", \"cronExpression\": \"%s\"},"
                + " \"parameterData\": {\"method\": \"get\", \"path\": \"topics\", \"resourceId\": \"" + logoutTopic() + "\"}}";
        assertEquals("mtp.core.error.scheduler.invalid.cron.expression", TestServer.call("POST", API + "/scheduledjobs",
                String.format(schedule, "broken", "every second")).body.path("mtpError").asText());

        String scheduled = TestServer.call("POST", API + "/scheduledjobs", String.format(schedule, "each second", "* * * * * ?")).createdId();
        String jobsOfSchedule = "/jobs?query=%7B%22scheduledJobId%22:%22" + scheduled + "%22%7D";
        for (int i = 0; i < 50 && get(jobsOfSchedule).path("page").path("totalElements").asInt() < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(get(jobsOfSchedule).path("page").path("totalElements").asInt() >= 2);

        assertEquals(201, TestServer.call("POST", API + "/scheduledjobs/" + scheduled + "/disable", null).status);
        Thread.sleep(1200);
        int whenDisabled = get(jobsOfSchedule).path("page").path("totalElements").asInt();
        Thread.sleep(2000);
        assertEquals(whenDisabled, get(jobsOfSchedule).path("page").path("totalElements").asInt());
        assertEquals(204, TestServer.call("DELETE", API + "/scheduledjobs/" + scheduled, null).status);
    }

    @Test
    public void aQueueTakesTheItemsThatItsSchemaAllowsInOrder() throws Exception {
        TestServer.call("POST", API + "/metadatadefinitions", "{\"id\": \"http://valtarex.com/schemas/test-item-schema-v1\","
                + " \"$schema\": \"http://valtarex.com/schemas/core-schema-v1\", \"type\": \"object\", \"definitionType\": \"model\","
                + " \"modelConfiguration\": {\"modelType\": \"TestItem\"}, \"properties\": {\"n\": {\"type\": \"integer\"}}, \"required\": [\"n\"]}");
        String queue = TestServer.call("POST", API + "/queues",
                "{\"name\": \"testItems\", \"owner\": \"core\", \"queueItemSchemaId\": \"http://valtarex.com/schemas/test-item-schema-v1\"}").createdId();

        assertEquals(400, TestServer.call("POST", API + "/queues/" + queue + "/offer", "{\"x\": \"no number\"}").status);
        for (int n = 1; n <= 3; n++) {
            assertEquals(201, TestServer.call("POST", API + "/queues/" + queue + "/offer", "{\"n\": " + n + "}").status);
        }
        assertEquals(1, TestServer.call("POST", API + "/queues/" + queue + "/poll", null).body.path("n").asInt());
        assertEquals(2, TestServer.call("POST", API + "/queues/" + queue + "/take", null).body.path("n").asInt());
        assertEquals(201, TestServer.call("POST", API + "/queues/" + queue + "/clear", null).status);
    }
}

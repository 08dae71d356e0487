/*
 * Exercises commands run as jobs, scheduled jobs, queues and action sets on the shared server
 * through TestServer.call, and the queue store directly against MongoDB. Jobs started by the
 * scheduler or by actions are found by querying /jobs on a field tying them to their source.
 * Timing checks poll in 100 ms steps for up to 5 s before asserting, then wait again to confirm
 * that no further jobs appear. Jobs running core.service issue a GET on a topic, so their results
 * can be checked by the topic's name.
 */
package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.core.generic.data.repository.support.queue.GenericQueueStore;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.time.Instant;

import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Commands run as jobs, the scheduler and queues over the shared server.
 */
public class JobsAndQueuesJobsTest {

    private static final String API = "/api/rest/v1";

    private static JsonNode get(String path) throws Exception {
        return TestServer.call("GET", API + path, null).body;
    }

    /**
     * Looks up the topic named logout with a URL-encoded JSON query and takes the first match's
     * id.
     */
    private static String logoutTopic() throws Exception {
        return get("/topics?query=%7B%22name%22:%22logout%22%7D").at("/_embedded/topics/0/_id").asText();
    }

    @Test
    public void aJobRunsItsCommandAndKeepsTheResult() throws Exception {
        // runOnCreate makes the job run as part of its creation; its state is read right after
        // with no wait, so it must already be Completed.
        String job = TestServer.call("POST", API + "/jobs", "{\"commandProgrammaticName\": \"core.service\", \"runOnCreate\": true,"
                + " \"parameterData\": {\"method\": \"get\", \"path\": \"topics\", \"resourceId\": \"" + logoutTopic() + "\"}}").createdId();

        JsonNode ended = get("/jobs/" + job);
        assertEquals("Completed", ended.path("state").asText());
        // The command's result is kept on the job, with the GET's response body under
        // results/0/outcome.
        assertEquals("logout", ended.at("/results/0/outcome/returnedData/responseBody/name").asText());
        // An unknown command name is refused with command.not.found instead of creating a job.
        assertEquals("mtp.core.error.command.not.found", TestServer.call("POST", API + "/jobs",
                "{\"commandProgrammaticName\": \"no.such.command\", \"runOnCreate\": true}").body.path("mtpError").asText());
    }

    @Test
    public void aScheduleRunsItsCommandUntilItIsDisabled() throws Exception {
        // Template filled by String.format with a name and a cron expression; the start time is
        // now, so the schedule is due at once.
        String schedule = "{\"name\": \"%s\", \"commandProgrammaticName\": \"core.service\", \"active\": true,"
                + " \"schedule\": {\"startTime\": \"" + Instant.now() + "\", \"cronExpression\": \"%s\"},"
                + " \"parameterData\": {\"method\": \"get\", \"path\": \"topics\", \"resourceId\": \"" + logoutTopic() + "\"}}";
        // A cron expression that cannot be parsed is refused with its own error code.
        assertEquals("mtp.core.error.scheduler.invalid.cron.expression", TestServer.call("POST", API + "/scheduledjobs",
                String.format(schedule, "broken", "every second")).body.path("mtpError").asText());
        // A schedule without a startTime is refused with 400.
        assertEquals(400, TestServer.call("POST", API + "/scheduledjobs", "{\"name\": \"no start\", \"commandProgrammaticName\": \"core.service\","
                + " \"schedule\": {\"cronExpression\": \"* * * * * ?\"}}").status);

        // "* * * * * ?" has a seconds field and fires every second; the jobs it starts carry
        // scheduledJobId, which the query below filters on.
        String scheduled = TestServer.call("POST", API + "/scheduledjobs", String.format(schedule, "each second", "* * * * * ?")).createdId();
        String jobsOfSchedule = "/jobs?query=%7B%22scheduledJobId%22:%22" + scheduled + "%22%7D";
        // Waits at most 50 x 100 ms for two jobs, stopping early once they exist.
        for (int i = 0; i < 50 && get(jobsOfSchedule).path("page").path("totalElements").asInt() < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(get(jobsOfSchedule).path("page").path("totalElements").asInt() >= 2);

        // After disabling, the 1200 ms pause lets a run already due finish before the count is
        // taken; the count must then hold for two more seconds.
        assertEquals(201, TestServer.call("POST", API + "/scheduledjobs/" + scheduled + "/disable", null).status);
        Thread.sleep(1200);
        int whenDisabled = get(jobsOfSchedule).path("page").path("totalElements").asInt();
        Thread.sleep(2000);
        assertEquals(whenDisabled, get(jobsOfSchedule).path("page").path("totalElements").asInt());
        assertEquals(204, TestServer.call("DELETE", API + "/scheduledjobs/" + scheduled, null).status);
    }

    @Test
    public void aQueueTakesTheItemsThatItsSchemaAllowsInOrder() throws Exception {
        // Model schema requiring an integer n, used to validate each item offered to the queue.
        TestServer.call("POST", API + "/metadatadefinitions", "{\"id\": \"http://valtarex.com/schemas/test-item-schema-v1\","
                + " \"$schema\": \"http://valtarex.com/schemas/core-schema-v1\", \"type\": \"object\", \"definitionType\": \"model\","
                + " \"modelConfiguration\": {\"modelType\": \"TestItem\"}, \"properties\": {\"n\": {\"type\": \"integer\"}}, \"required\": [\"n\"]}");
        String queue = TestServer.call("POST", API + "/queues",
                "{\"name\": \"testItems\", \"owner\": \"core\", \"queueItemSchemaId\": \"http://valtarex.com/schemas/test-item-schema-v1\"}").createdId();

        // An item without n fails the schema and is refused with 400.
        assertEquals(400, TestServer.call("POST", API + "/queues/" + queue + "/offer", "{\"x\": \"no number\"}").status);
        for (int n = 1; n <= 3; n++) {
            assertEquals(201, TestServer.call("POST", API + "/queues/" + queue + "/offer", "{\"n\": " + n + "}").status);
        }
        // Items leave in offer order: poll gives 1, take gives 2, and clear drops the rest.
        assertEquals(1, TestServer.call("POST", API + "/queues/" + queue + "/poll", null).body.path("n").asInt());
        assertEquals(2, TestServer.call("POST", API + "/queues/" + queue + "/take", null).body.path("n").asInt());
        assertEquals(201, TestServer.call("POST", API + "/queues/" + queue + "/clear", null).status);

        String plain = TestServer.call("POST", API + "/queues", "{\"name\": \"plainItems\", \"owner\": \"core\"}").createdId();
        // A queue without a schema still refuses a bare JSON string but takes an object.
        assertEquals(400, TestServer.call("POST", API + "/queues/" + plain + "/offer", "\"text\"").status);
        assertEquals(201, TestServer.call("POST", API + "/queues/" + plain + "/offer", "{\"n\": 4}").status);
        assertEquals(4, TestServer.call("POST", API + "/queues/" + plain + "/poll", null).body.path("n").asInt());
    }

    @Test
    public void aQueueStoreGivesBackTheKeysOfItsStoredItemsInOrder() throws Exception {
        // Called only for its effect, with its result unused, before the application context is
        // read.
        TestServer.baseUrl();
        MongoTemplate mongo = ApplicationContextHolder.getContext().getBean(MongoTemplate.class);
        // Keys are stored out of order, 7 then 3, each through its own store instance.
        new GenericQueueStore(mongo, "storedItems").store(7L, JsonNodeFactory.instance.objectNode().put("n", 2));
        new GenericQueueStore(mongo, "storedItems").store(3L, JsonNodeFactory.instance.objectNode().put("n", 1));

        // A new instance sees both items, so they are kept in MongoDB, and loadAllKeys returns
        // them in ascending order, [3, 7], not in store order.
        GenericQueueStore afterRestart = new GenericQueueStore(mongo, "storedItems");
        assertEquals("[3, 7]", afterRestart.loadAllKeys().toString());
        assertEquals("{\"n\":1}", afterRestart.load(3L).toString());
    }

    @Test
    public void anActionSetRunsItsActionsUntilTheyAreClearedAndACanceledActionDoesNotRun() throws Exception {
        // Template filled with the action name, extra fields such as delay or repeat settings, and
        // the id of the topic its GET reads.
        String action = "{\"name\": \"%s\", \"commandProgrammaticName\": \"core.service\", %s,"
                + " \"template\": {\"method\": \"get\", \"path\": \"topics\", \"resourceId\": \"%s\"}}";
        // Each action reads its own new topic, so its jobs can be counted by
        // parameterData.resourceId.
        String canceledTopic = TestServer.call("POST", API + "/topics", "{\"name\": \"canceledProbe\", \"owner\": \"core\"}").createdId();
        String canceled = TestServer.call("POST", API + "/commandactions", String.format(action, "canceled", "\"delay\": 1", canceledTopic)).createdId();
        String repeatedTopic = TestServer.call("POST", API + "/topics", "{\"name\": \"repeatedProbe\", \"owner\": \"core\"}").createdId();
        String repeated = TestServer.call("POST", API + "/commandactions",
                String.format(action, "repeated", "\"repeat\": 20, \"repeatInterval\": 1", repeatedTopic)).createdId();
        // The set lists the repeated action and "gone", which names no action; the stored set
        // keeps only the existing one.
        String set = TestServer.call("POST", API + "/actionsets", "{\"name\": \"set\", \"actions\": [\"" + repeated + "\", \"gone\"]}").createdId();
        assertEquals("[\"" + repeated + "\"]", get("/actionsets/" + set).path("actions").toString());

        // Counting systemMonitor jobs beforehand lets the end check for exactly one more from the
        // action without a template.
        String monitorJobs = "/jobs?query=%7B%22commandProgrammaticName%22:%22core.systemMonitor%22%7D";
        int monitorJobsBefore = get(monitorJobs).path("page").path("totalElements").asInt();
        String untemplated = TestServer.call("POST", API + "/commandactions",
                "{\"name\": \"untemplated\", \"commandProgrammaticName\": \"core.systemMonitor\"}").createdId();

        TestServer.call("POST", API + "/actions/" + untemplated + "/execute", "{}");
        // The canceled action has a delay of 1 and is canceled right after execute, so it must
        // never create a job.
        TestServer.call("POST", API + "/actions/" + canceled + "/execute", "{}");
        TestServer.call("POST", API + "/actions/" + canceled + "/cancel", "{}");
        // Executing the set starts its repeated action, up to 20 runs 1 apart; the loop waits
        // until two of its jobs exist.
        TestServer.call("POST", API + "/actions/" + set + "/execute", "{}");
        String jobsOfRepeated = "/jobs?query=%7B%22parameterData.resourceId%22:%22" + repeatedTopic + "%22%7D";
        for (int i = 0; i < 50 && get(jobsOfRepeated).path("page").path("totalElements").asInt() < 2; i++) {
            Thread.sleep(100);
        }
        // While it runs, the repeated action is held as one persisted action.
        assertEquals(1, get("/actionspersisted?query=%7B%22actionId%22:%22" + repeated + "%22%7D").path("page").path("totalElements").asInt());

        // Clearing removes the persisted action and stops further runs, so the job count taken now
        // must not grow over the next two seconds.
        assertEquals(200, TestServer.call("POST", API + "/actions/clear", "{\"actionIds\": [\"" + repeated + "\"]}").status);
        assertEquals(0, get("/actionspersisted?query=%7B%22actionId%22:%22" + repeated + "%22%7D").path("page").path("totalElements").asInt());
        int whenCleared = get(jobsOfRepeated).path("page").path("totalElements").asInt();
        assertTrue(whenCleared >= 2);
        Thread.sleep(2000);
        assertEquals(whenCleared, get(jobsOfRepeated).path("page").path("totalElements").asInt());
        assertEquals(0, get("/jobs?query=%7B%22parameterData.resourceId%22:%22" + canceledTopic + "%22%7D").path("page").path("totalElements").asInt());
        assertEquals(monitorJobsBefore + 1, get(monitorJobs).path("page").path("totalElements").asInt());
    }
}

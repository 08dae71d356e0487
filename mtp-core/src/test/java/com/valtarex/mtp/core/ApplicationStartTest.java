/*
 * The tests drive the shared TestServer over HTTP. They expect call to succeed with admin's
 * rights, and they use send to present other credentials or none. The maintenance test changes the
 * singleton MaintenanceTracker, so it must restore it in a finally block, because the later tests
 * run against the same server.
 */
package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.core.init.tracker.MaintenanceTracker;
import com.valtarex.mtp.core.init.tracker.Tracker;

import org.junit.Test;

/**
 * Starts the server as its main does, against the MongoDB stand-in, and logs in as admin; the
 * management endpoints and the answers while the system is in maintenance.
 */
public class ApplicationStartTest {

    @Test
    public void adminReadsTheCoreServices() throws Exception {
        // The root of the REST API lists the services under _links, and admin must see the users
        // link there.
        TestServer.Answer answer = TestServer.call("GET", "/api/rest/v1", null);

        assertEquals(200, answer.status);
        // The body is the failure message, so a missing link shows what the server did answer.
        assertTrue(answer.body.toString(), answer.body.path("_links").has("users"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // send passes only the headers it is given, so this request carries admin with a wrong
        // password and is refused with 401.
        assertEquals(401, TestServer.send("GET", "/api/rest/v1", null, "Authorization", TestServer.basic("admin", "wrong")).status);
    }

    @Test
    public void theManagementEndpointsAnswerThoseAllowedToReadThem() throws Exception {
        // Calls users once first, so the users GET counter exists before the metrics are read.
        TestServer.call("GET", "/api/rest/v1/users", null);
        TestServer.Answer health = TestServer.call("GET", "/manage/health", null);
        // Joins the overall, applications and initializer statuses into one string, so one
        // assertion reports all three.
        assertEquals("UP UP UP", health.body.path("status").asText() + " " + health.body.at("/applications/status").asText()
                + " " + health.body.at("/initializer/status").asText());
        assertTrue(TestServer.call("GET", "/manage/metrics", null).body.has("com.valtarex.mtp.plugin.rest.users.GET.count"));

        // Creates a user without management rights, whose health request is then refused with 403,
        // not 401.
        TestServer.call("POST", "/api/rest/v1/users", "{\"username\": \"unmanaged\", \"password\": \"Passw0rd123\"}");
        assertEquals(403, TestServer.send("GET", "/manage/health", null, "Authorization", TestServer.basic("unmanaged", "Passw0rd123")).status);
    }

    @Test
    public void duringMaintenanceRequestsGetTheProgress() throws Exception {
        // The tracker is set up with one step, which the progress total reads as "1", and stopping
        // it for upgrade puts the server into maintenance.
        MaintenanceTracker.getInstance(1).setCurrentStep(Tracker.Step.STOPPED_FOR_UPGRADE);
        try {
            TestServer.Answer api = TestServer.call("GET", "/api/rest/v1/users", null);
            assertEquals(503, api.status);
            assertEquals("1", api.body.at("/errors/progress/total").asText());
            assertTrue(TestServer.send("GET", "/console/index.html", null).text.contains("progress"));
        } finally {
            // Runs in finally so a failed assertion cannot leave the shared server in maintenance
            // for other tests.
            MaintenanceTracker.getInstance().allDone();
        }
        assertEquals(200, TestServer.call("GET", "/api/rest/v1/users", null).status);
    }
}

package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Starts the server as its main does, against the MongoDB stand-in, and logs in as admin.
 */
public class ApplicationStartTest {

    @Test
    public void adminReadsTheCoreServices() throws Exception {
        TestServer.Answer answer = TestServer.call("GET", "/api/rest/v1", null);

        assertEquals(200, answer.status);
        assertTrue(answer.body.toString(), answer.body.path("_links").has("users"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        assertEquals(401, TestServer.send("GET", "/api/rest/v1", null, "Authorization", TestServer.basic("admin", "wrong")).status);
    }
}

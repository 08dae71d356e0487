package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * Starts the server as its main does, against the MongoDB stand-in, and logs in as admin.
 */
public class ApplicationStartTest {

    @Test
    public void adminReadsTheCoreServices() throws Exception {
        HttpURLConnection connection = TestServer.open("GET", "/api/rest/v1", "admin", TestServer.ADMIN_PASSWORD);

        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String body = IOUtils.toString(in, StandardCharsets.UTF_8);
            assertTrue(body, body.contains("/api/rest/v1/users"));
        }
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        assertEquals(401, TestServer.open("GET", "/api/rest/v1", "admin", "wrong").getResponseCode());
    }
}

package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.core.TestServer.Answer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Installs the example adapter plugin (examples/adapter-plugin, packaged before this module's
 * tests run), signed by the "sigver" key that the trust certificates hold, and drives it.
 */
public class PluginJobsTest {

    private static final String API = "/api/rest/v1";

    private static File examplePlugin() {
        File[] zips = new File("../examples/adapter-plugin/target").listFiles((dir, name) -> name.endsWith("-plugin.zip"));
        assertTrue("the example plugin is packaged", zips != null && zips.length == 1);
        return zips[0];
    }

    private static JsonNode get(String path) throws Exception {
        return TestServer.call("GET", API + path, null).body;
    }

    @Test
    public void theExamplePluginInstallsRunsItsWorkQueueAndFollowsItsLifecycle() throws Exception {
        byte[] unsigned = Files.readAllBytes(examplePlugin().toPath());
        byte[] signed = TestServer.signed(unsigned);

        assertEquals("mtp.core.error.sign.validation.failed",
                TestServer.upload("POST", API + "/plugins", "plugin", "example.zip", unsigned).body.path("mtpError").asText());
        String plugin = TestServer.upload("POST", API + "/plugins", "plugin", "example.zip", signed).createdId();
        assertEquals("STARTED", get("/plugins/" + plugin).path("operationalState").path("state").asText());
        assertTrue(TestServer.call("GET", "/manage/health", null).body.path("plugins").toString().contains("example-adapter"));

        String request = TestServer.call("POST", API + "/monitoredobjects", "{\"objectId\": \"device-1\", \"engineId\": \"engine-1\","
                + " \"distributionStatus\": \"PendingDistribution\", \"retryCount\": 0, \"requestTime\": \"2026-01-01T00:00:00Z\"}").createdId();
        String workQueue = get("/queues?query=%7B%22name%22:%22ExampleWorkQueue%22%7D").at("/_embedded/queues/0/_id").asText();
        assertEquals(201, TestServer.call("POST", API + "/queues/" + workQueue + "/offer",
                "{\"_id\": \"" + request + "\", \"retryCount\": 0}").status);
        for (int i = 0; i < 50 && !"Distributed".equals(get("/monitoredobjects/" + request).path("distributionStatus").asText()); i++) {
            Thread.sleep(100);
        }
        assertEquals("Distributed", get("/monitoredobjects/" + request).path("distributionStatus").asText());

        assertEquals(201, TestServer.call("POST", API + "/plugins/" + plugin + "/stop", null).status);
        Answer stopped = TestServer.call("GET", API + "/monitoredobjects", null);
        assertEquals("mtp.core.error.plugin.not.started", stopped.body.path("mtpError").asText());
        assertEquals(201, TestServer.call("POST", API + "/plugins/" + plugin + "/start", null).status);
        assertEquals(200, TestServer.call("GET", API + "/monitoredobjects", null).status);

        assertEquals(204, TestServer.call("DELETE", API + "/plugins/" + plugin, null).status);
        assertEquals(404, TestServer.call("GET", API + "/monitoredobjects", null).status);
    }
}

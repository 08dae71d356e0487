package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Two nodes, each started in its own JVM as the README starts them and sharing the shared server's
 * MongoDB stand-in, form one cluster on 127.0.0.1: a record stored on one is read on the other,
 * a session logged in on one is known on the other until it is deleted, and the password rules
 * stored before they started are in force.
 */
public class ClusterJobsTest {

    private static final String API = "/api/rest/v1";

    private static final String ADMIN = TestServer.basic("admin", TestServer.ADMIN_PASSWORD);

    @Test
    public void twoNodesShareTheirRecordsAndSessions() throws Exception {
        String configuration = TestServer.call("POST", API + "/systemconfiguration", "{\"authentication\": {\"passwordRules\": "
                + "[{\"_type\": \"LengthPasswordRule\", \"minimumLength\": 12, \"maximumLength\": 30}]}}").createdId();
        List<Process> nodes = new ArrayList<>();
        try {
            String first = start(nodes, 5711);
            String second = start(nodes, 5712);
            String string = TestServer.sendTo(first + "/localizedstrings", "POST", "{\"key\": \"cluster.shared\", \"message\": {\"en\": \"shared\"}}",
                    "Authorization", ADMIN).createdId();
            assertEquals(200, TestServer.sendTo(second + "/localizedstrings/" + string, "GET", null, "Authorization", ADMIN).status);

            TestServer.Answer session = TestServer.sendTo(first + "/sessions", "POST", "{\"user\": {\"username\": \"admin\", \"password\": \""
                    + TestServer.ADMIN_PASSWORD + "\"}}");
            String cookie = session.cookie;
            assertEquals(401, TestServer.sendTo(second + "/users", "GET", null).status);
            assertEquals(200, TestServer.sendTo(second + "/users", "GET", null, "Cookie", cookie).status);
            assertEquals(204, TestServer.sendTo(first + "/sessions/" + session.createdId(), "DELETE", null, "Cookie", cookie).status);
            assertEquals(401, TestServer.sendTo(first + "/users", "GET", null, "Cookie", cookie).status);
            assertEquals(401, TestServer.sendTo(second + "/users", "GET", null, "Cookie", cookie).status);

            assertEquals(400, TestServer.sendTo(second + "/users", "POST", "{\"username\": \"eleven\", \"password\": \"Abcdefg#123\"}",
                    "Authorization", ADMIN).status);
        } finally {
            TestServer.call("DELETE", API + "/systemconfiguration/" + configuration, null);
            for (Process node : nodes) {
                node.destroy();
                node.waitFor();
            }
        }
    }

    /**
     * Starts a node and waits until it answers, as the README starts the second node once the first is up.
     *
     * @return the REST base of the node, whose Hazelcast member listens on the given port
     */
    private static String start(List<Process> nodes, int clusterPort) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-Dhazelcast.phone.home.enabled=false",
                "-Dmtp.crypto.key=test-crypto-key", "-Dmtp.cluster.ipList=127.0.0.1:5711,127.0.0.1:5712",
                "-cp", System.getProperty("java.class.path"), Application.class.getName(),
                "--server.port=" + port, "--mtp.cluster.enabled=true", "--mtp.cluster.port=" + clusterPort,
                "--mtp.system.data.directory=" + Files.createTempDirectory("node") + "/"));
        command.addAll(Arrays.asList(TestServer.nodeArguments));
        nodes.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(File.createTempFile("node", ".log")).start());
        String node = "http://127.0.0.1:" + port + API;
        for (int i = 0; i < 240 && !answers(node); i++) {
            Thread.sleep(500);
        }
        return node;
    }

    /**
     * Whether the node answers admin's requests yet.
     */
    private static boolean answers(String node) {
        try {
            return TestServer.sendTo(node + "/users", "GET", null, "Authorization", ADMIN).status == 200;
        } catch (Exception e) {
            return false;
        }
    }
}

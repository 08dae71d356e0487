package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Two nodes, each started in its own JVM as the README starts them and sharing the shared server's
 * MongoDB stand-in, form one cluster on 127.0.0.1: a record stored on one is read on the other,
 * and a session logged in on one is known on the other.
 */
public class ClusterJobsTest {

    private static final String API = "/api/rest/v1";

    private static final String ADMIN = TestServer.basic("admin", TestServer.ADMIN_PASSWORD);

    @Test
    public void twoNodesShareTheirRecordsAndSessions() throws Exception {
        TestServer.baseUrl();
        List<Process> nodes = new ArrayList<>();
        try {
            String first = start(nodes, 5711);
            String second = start(nodes, 5712);
            for (int i = 0; i < 240 && (status("GET", second + "/users", ADMIN, null) != 200 || status("GET", first + "/users", ADMIN, null) != 200); i++) {
                Thread.sleep(500);
            }
            HttpURLConnection created = open("POST", first + "/localizedstrings", ADMIN, "{\"key\": \"cluster.shared\", \"message\": {\"en\": \"shared\"}}");
            String location = created.getHeaderField("Location");
            assertEquals(200, status("GET", second + "/localizedstrings/" + location.substring(location.lastIndexOf('/') + 1), ADMIN, null));

            HttpURLConnection login = open("POST", first + "/sessions", null,
                    "{\"user\": {\"username\": \"admin\", \"password\": \"" + TestServer.ADMIN_PASSWORD + "\"}}");
            String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
            assertEquals(401, status("GET", second + "/users", null, null));
            assertEquals(200, status("GET", second + "/users", null, cookie));
        } finally {
            for (Process node : nodes) {
                node.destroy();
                node.waitFor();
            }
        }
    }

    /**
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
        return "http://127.0.0.1:" + port + API;
    }

    private static HttpURLConnection open(String method, String url, String authorization, String body) throws Exception {
        return open(method, url, authorization, null, body);
    }

    private static HttpURLConnection open(String method, String url, String authorization, String cookie, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        return connection;
    }

    /**
     * @return the status, or -1 while the node does not answer yet
     */
    private static int status(String method, String url, String authorization, String cookie) {
        try {
            return open(method, url, authorization, cookie, null).getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }
}

package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.valtarex.mtp.stubs.mongo.MongoStandIn;

import de.bwaldvogel.mongo.MongoServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the server as its main does, against the MongoDB stand-in, and logs in as admin.
 */
public class ApplicationStartTest {

    private static final String ADMIN_PASSWORD = "MtpAdmin2024";

    private static MongoServer mongo;
    private static ConfigurableApplicationContext context;
    private static String baseUrl;

    @BeforeClass
    public static void start() throws Exception {
        Path dir = Files.createTempDirectory("mtp-start");
        Path trustStore = dir.resolve("core-trust.jks");
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(null, null);
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            keyStore.store(out, "empty".toCharArray());
        }
        mongo = MongoStandIn.start(0, null);

        Application.main(new String[] {"--server.port=0",
                "--mtp.mongodb.hosts=127.0.0.1:" + mongo.getLocalAddress().getPort(),
                "--server.ssl.trust-store=" + trustStore,
                "--mtp.system.data.directory=" + dir.resolve("data") + "/"});
        context = (ConfigurableApplicationContext) ApplicationContextHolder.getContext();
        baseUrl = "http://127.0.0.1:" + context.getEnvironment().getProperty("local.server.port");
    }

    @AfterClass
    public static void stop() {
        if (ApplicationContextHolder.getContext() != null) {
            ((ConfigurableApplicationContext) ApplicationContextHolder.getContext()).close();
        }
        if (mongo != null) {
            mongo.shutdown();
        }
    }

    private static HttpURLConnection get(String path, String user, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        return connection;
    }

    @Test
    public void adminReadsTheCoreServices() throws IOException {
        HttpURLConnection connection = get("/api/rest/v1", "admin", ADMIN_PASSWORD);

        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String body = IOUtils.toString(in, StandardCharsets.UTF_8);
            assertTrue(body, body.contains("/api/rest/v1/users"));
        }
    }

    @Test
    public void aWrongPasswordIsRefused() throws IOException {
        assertEquals(401, get("/api/rest/v1", "admin", "wrong").getResponseCode());
    }
}

/*
 * Each test acts through the REST API of the shared server and then checks the outcome. Where the
 * outcome is visible only inside the process, it also checks it directly: in the trust store file
 * named by server.ssl.trust-store, or in the raw registry collection reached through the Spring
 * context in ApplicationContextHolder. Tests that change state other tests could see remove it
 * again, in finally where an assertion could fail first.
 */
package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.core.TestServer.Answer;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.mongodb.BasicDBObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * File manager, trust certificates, registry and localized strings over the shared server.
 */
public class FilesAndSettingsJobsTest {

    private static final String API = "/api/rest/v1";

    /**
     * A self-signed certificate of subject "CN=trusted-test" (keytool, 100 years), PEM.
     */
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBRzCB7qADAgECAgkA8XiJjkeg0MswCgYIKoZIzj0EAwIwFzEVMBMGA1UEAxMM\n"
            + "dHJ1c3RlZC10ZXN0MCAXDTI2MTIxNjEyMTkzNFoYDzIxMjYxMTIyMTIxOTM0WjAX\n"
            + "MRUwEwYDVQQDEwx0cnVzdGVkLXRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNC\n"
            + "AATRqgZK946QsAbHfo9NWvZFgzNCFesh7ausIh1XJC1t0+9CroI4sUUh548aglsC\n"
            + "PCCMJ3wJKZXwRPZ6YGkUiXcgoyEwHzAdBgNVHQ4EFgQU9Qlt0LPyjpMhv/UgFOsG\n"
            + "GffrO0AwCgYIKoZIzj0EAwIDSAAwRQIhANljuCrJTEUJ3sP2hqd67Y+73C5Faowe\n"
            + "e0DsZZL7o8GfAiB01I0vnTQLWyyGHTCQutU/XSF3W/saTTcVVu8oH7pj3g==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void theFileManagerKeepsContentThatDownloadsAsStored() throws Exception {
        // Uploads are multipart, with the bytes in the file part and the JSON record in the
        // metadata part.
        Answer added = TestServer.upload("POST", API + "/filemanager", "file", "notes.txt",
                "first content".getBytes(StandardCharsets.UTF_8), "metadata", "{\"name\": \"notes.txt\", \"details\": \"minutes\"}");
        String file = added.createdId();
        assertEquals("minutes", TestServer.call("GET", API + "/filemanager/" + file, null).body.path("details").asText());
        // A second upload under the same name is refused, and the check reads the error key rather
        // than the status.
        assertEquals("mtp.core.error.file.duplicate.error", TestServer.upload("POST", API + "/filemanager", "file", "notes.txt",
                "other content".getBytes(StandardCharsets.UTF_8), "metadata", "{\"name\": \"notes.txt\"}").body.path("mtpError").asText());
        // The download is addressed by id, with filename given as a parameter.
        assertEquals("first content", TestServer.call("GET", API + "/file/" + file + "?filename=notes.txt", null).text);
        // The query is the URL-encoded JSON {"name":"notes.txt"}, so the same file is found by its
        // name instead of its id.
        assertEquals("first content", TestServer.call("GET", API + "/file?query=%7B%22name%22:%22notes.txt%22%7D", null).text);

        // PUT on the same id replaces the content and answers 201, which the following download
        // confirms.
        assertEquals(201, TestServer.upload("PUT", API + "/filemanager/" + file, "file", "notes.txt",
                "second content".getBytes(StandardCharsets.UTF_8)).status);
        assertEquals("second content", TestServer.call("GET", API + "/file/" + file, null).text);

        assertEquals(204, TestServer.call("DELETE", API + "/filemanager/" + file, null).status);
        // Deleting the record also makes the content unavailable for download.
        assertEquals(404, TestServer.call("GET", API + "/file/" + file, null).status);
    }

    @Test
    public void aTrustCertificateIsInTheCoreTrustStoreUntilItIsDeleted() throws Exception {
        // Bytes that do not parse as a certificate are refused with 400.
        assertEquals(400, TestServer.upload("POST", API + "/trustcertificates", "file", "broken.cer",
                "no certificate".getBytes(StandardCharsets.UTF_8), "metadata", "{\"name\": \"broken\"}").status);

        String certificate = TestServer.upload("POST", API + "/trustcertificates", "file", "trusted.cer",
                CERTIFICATE.getBytes(StandardCharsets.US_ASCII), "metadata", "{\"name\": \"trusted-test\"}").createdId();
        // The store is read from disk on every check, so this proves the upload wrote the
        // certificate into the core trust store under alias trusted-test.
        assertTrue(trustStore().containsAlias("trusted-test"));

        assertEquals(204, TestServer.call("DELETE", API + "/trustcertificates/" + certificate, null).status);
        // Deleting the record through REST also removes the entry from the store file.
        assertFalse(trustStore().containsAlias("trusted-test"));
    }

    /**
     * Loads a new KeyStore from the file each time, so every call sees what the server has written
     * since the last one.
     */
    private static KeyStore trustStore() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(ApplicationContextHolder.getContext().getEnvironment().getProperty("server.ssl.trust-store"))) {
            store.load(in, "empty".toCharArray());
        }
        return store;
    }

    @Test
    public void anEncryptedSettingIsStoredEncryptedAndReadPlain() throws Exception {
        // With encrypted true, the value is kept in encrypted form while REST reads return it as
        // plain text.
        String setting = TestServer.call("POST", API + "/registry",
                "{\"key\": \"test.secret\", \"category\": \"Globals\", \"entryValue\": \"s3cr3t\", \"encrypted\": true}").createdId();

        assertEquals("s3cr3t", TestServer.call("GET", API + "/registry/" + setting, null).body.path("entryValue").asText());
        // Reads the raw document from MongoDB, bypassing REST, to see the form in which entryValue
        // is stored.
        Object stored = ApplicationContextHolder.getContext().getBean(MongoTemplate.class).getCollection("registry")
                .findOne(new BasicDBObject("key", "test.secret")).get("entryValue");
        assertNotEquals("s3cr3t", stored);
        // A setting in category Classes with a numeric value is refused with a missing type error.
        assertEquals("mtp.core.error.registry.type.for.class.missing", TestServer.call("POST", API + "/registry",
                "{\"key\": \"test.class\", \"category\": \"Classes\", \"entryValue\": 1}").body.path("mtpError").asText());
    }

    @Test
    public void aLocalizedStringAnswersForItsKeyInTheRequestedLanguageAtOnce() throws Exception {
        // nosuchaction is no declared action, so POSTing it produces the action-not-found error,
        // whose message is localized.
        String undeclared = API + "/localizedstrings/nosuchaction";
        String german = TestServer.send("POST", undeclared, "{}", "Authorization", TestServer.basic("admin", TestServer.ADMIN_PASSWORD),
                "Accept-Language", "de").body.path("message").asText();
        // The override uses the error's own key; {0} is filled with the action name, for example
        // "Keine Aktion nosuchaction".
        String override = TestServer.call("POST", API + "/localizedstrings", "{\"key\": \"mtp.core.error.service.action.not.found\","
                + " \"message\": {\"en\": \"No action {0}\", \"de\": \"Keine Aktion {0}\"}}").createdId();
        try {
            // The override applies to the very next request, with no restart.
            assertEquals("Keine Aktion nosuchaction", TestServer.send("POST", undeclared, "{}", "Authorization",
                    TestServer.basic("admin", TestServer.ADMIN_PASSWORD), "Accept-Language", "de").body.path("message").asText());
            // This request goes without the Accept-Language de header, and the answer is the
            // English text.
            assertEquals("No action nosuchaction", TestServer.call("POST", undeclared, "{}").body.path("message").asText());
        } finally {
            // Removed in finally, so the override cannot change error messages in other tests.
            TestServer.call("DELETE", API + "/localizedstrings/" + override, null);
        }
        assertEquals(german, TestServer.send("POST", undeclared, "{}", "Authorization", TestServer.basic("admin", TestServer.ADMIN_PASSWORD),
                "Accept-Language", "de").body.path("message").asText());
    }
}

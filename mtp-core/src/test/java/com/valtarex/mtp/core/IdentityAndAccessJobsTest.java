/*
 * Drives the REST API of the shared TestServer to check sign-in and sign-out, role-based access,
 * tenant administration, API-key signing, engine certificate checks and the password rules of the
 * system configuration. The helpers at the top prefix every path with API and differ only in how a
 * call is authenticated: admin and create go through TestServer.call, as adds a Basic
 * Authorization header for a named user, and login and withCookie work with a session cookie.
 * Tests that change server-wide settings, such as registry entries or the system configuration,
 * undo them in a finally block because every test shares one server.
 */
package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.mtp.core.TestServer.Answer;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.web.FilterChainProxy;

/**
 * Sessions, identity administration, API keys, engine ingestion and the system configuration
 * over the shared server.
 */
public class IdentityAndAccessJobsTest {

    /**
     * Common prefix of every REST path; the helpers add it, so tests pass paths such as "/users",
     * or "" for the API root.
     */
    private static final String API = "/api/rest/v1";

    /**
     * A self-signed certificate of subject "CN=engine1, OU=engines" (keytool, 100 years).
     */
    private static final String ENGINE_CERTIFICATE = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBYTCCAQegAwIBAgIIHRAH0I+xuVowCgYIKoZIzj0EAwIwJDEQMA4GA1UECxMH\n"
            + "ZW5naW5lczEQMA4GA1UEAxMHZW5naW5lMTAgFw0yNjEyMTYxMTQ4MDJaGA8yMTI2\n"
            + "MTEyMjExNDgwMlowJDEQMA4GA1UECxMHZW5naW5lczEQMA4GA1UEAxMHZW5naW5l\n"
            + "MTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABEhGcl5n3wiZ2XQ7SuWr+9xnEtqS\n"
            + "eZKh53OGfGQf9w1HhIztORXdk1Lq45dMuPDv5vyE36IZMea9mqnmzMMGxsyjITAf\n"
            + "MB0GA1UdDgQWBBTMnKf+fJmNSC7h1wAvtf7JSWYUpzAKBggqhkjOPQQDAgNIADBF\n"
            + "AiEAl+q0pS4VxvQ9NJOCkbU0kZ7NF0Sas/E08g7WZdk0tGYCIHwlJUCZ9MQaQr5+\n"
            + "r+61hTlKjx/uSzc/d5vPD81bZ1th\n"
            + "-----END CERTIFICATE-----\n";

    /**
     * Goes through TestServer.call with no credentials of its own, unlike as, which names the
     * user.
     */
    private static Answer admin(String method, String path, String body) throws Exception {
        return TestServer.call(method, API + path, body);
    }

    /**
     * Posts the body and fails the test unless the answer is 201, using the body as the failure
     * message so a refused create shows its error; returns the id that createdId takes from the
     * answer.
     */
    private static String create(String path, String body) throws Exception {
        Answer answer = admin("POST", path, body);
        assertEquals(String.valueOf(answer.body), 201, answer.status);
        return answer.createdId();
    }

    /**
     * Authenticates each request with HTTP Basic for the given user, so no session is carried
     * between calls.
     */
    private static Answer as(String user, String password, String method, String path, String body) throws Exception {
        return TestServer.send(method, API + path, body, "Authorization", TestServer.basic(user, password));
    }

    /**
     * Signs in by posting the credentials in the JSON body; the Answer carries the session cookie
     * and, through createdId, the session id. The values are pasted into the JSON unescaped, so
     * they must not contain quotes.
     */
    private static Answer login(String user, String password) throws Exception {
        return TestServer.send("POST", API + "/sessions",
                "{\"user\": {\"username\": \"" + user + "\", \"password\": \"" + password + "\"}}");
    }

    /**
     * Returns only the status of a GET sent with the session cookie: 200 while the session lives,
     * 401 once it has ended.
     */
    private static int withCookie(Answer session, String path) throws Exception {
        return TestServer.send("GET", API + path, null, "Cookie", session.cookie).status;
    }

    /**
     * Registers a service-type metadata definition so the path becomes an exposed resource kept in
     * the given repository; repository and properties are raw JSON fragments, and the schema id
     * embeds the path between test- and -schema-v1.
     */
    private static void defineService(String path, String modelType, String repository, String properties) throws Exception {
        create("/metadatadefinitions", "{\"id\": \"http://valtarex.com/schemas/test-" + path + "-schema-v1\","
                + " \"$schema\": \"http://valtarex.com/schemas/core-schema-v1\", \"type\": \"object\", \"definitionType\": \"service\","
                + " \"modelConfiguration\": {\"modelType\": \"" + modelType + "\"}, \"serviceConfiguration\": {\"path\": \"" + path
                + "\", \"serviceExposed\": true, \"repositoryConfiguration\": " + repository + "}, \"properties\": " + properties + "}");
    }

    @Test
    public void aUserLogsInWithTheBodyAndOutByDeletingTheSession() throws Exception {
        create("/users", "{\"username\": \"session.user\", \"password\": \"Session#Pass2024\"}");

        Answer session = login("session.user", "Session#Pass2024");
        assertEquals(201, session.status);
        assertNotNull(session.cookie);
        // The session id from the create answer addresses the session resource, whose user part
        // must carry the username and arrays of roles and permissions.
        JsonNode user = TestServer.send("GET", API + "/sessions/" + session.createdId(), null, "Cookie", session.cookie).body.path("user");
        assertEquals("session.user", user.path("username").asText());
        assertTrue(user.path("roles").isArray() && user.path("permissions").isArray());
        // An empty path targets the API root, used as a simple probe that the cookie is accepted.
        assertEquals(200, withCookie(session, ""));

        // A wrong password at login yields the invalid-credentials error code instead of a
        // session.
        assertEquals("mtp.core.error.security.invalid.credentials",
                login("session.user", "Wrong#Pass2024").body.path("mtpError").asText());
        // validate checks a password without opening a session and answers only isAuthenticated.
        assertTrue(admin("POST", "/sessions/validate", "{\"username\": \"session.user\", \"password\": \"Session#Pass2024\"}")
                .body.path("isAuthenticated").asBoolean());
        assertFalse(admin("POST", "/sessions/validate", "{\"username\": \"session.user\", \"password\": \"Wrong#Pass2024\"}")
                .body.path("isAuthenticated").asBoolean());

        // Deleting the session by its id ends it, so the same cookie then gets 401.
        assertEquals(204, TestServer.send("DELETE", API + "/sessions/" + session.createdId(), null, "Cookie", session.cookie).status);
        assertEquals(401, withCookie(session, ""));
    }

    @Test
    public void aDelayedSessionDeleteRunsUnlessRolledBack() throws Exception {
        create("/users", "{\"username\": \"delay.user\", \"password\": \"Delay#Pass2024x\"}");
        Answer session = login("delay.user", "Delay#Pass2024x");
        String sessionId = "{\"sessionId\": \"" + session.createdId() + "\"}";

        // Schedules deletion of the session; the rollback straight after cancels it, so after 1500
        // ms the session still answers 200.
        assertEquals(204, admin("POST", "/sessions/delaydelete", sessionId).status);
        assertEquals(204, admin("POST", "/sessions/rollbackdelete", sessionId).status);
        Thread.sleep(1500);
        assertEquals(200, withCookie(session, ""));

        // Without a rollback the delete runs within the 2000 ms wait; a further delaydelete then
        // finds no session and answers 404.
        assertEquals(204, admin("POST", "/sessions/delaydelete", sessionId).status);
        Thread.sleep(2000);
        assertEquals(401, withCookie(session, ""));
        assertEquals(404, admin("POST", "/sessions/delaydelete", sessionId).status);
    }

    @Test
    public void aSecondLoginEndsTheFirstWhenTheRegistrySaysSo() throws Exception {
        create("/users", "{\"username\": \"single.user\", \"password\": \"Single#Pass2024\"}");
        // Registry entry that makes a new login end the same user's earlier session; its id is
        // kept so the finally block can remove it before later tests on the shared server run.
        String setting = create("/registry", "{\"key\": \"taf.http.session.previous.invalidate\", \"category\": \"Globals\", \"entryValue\": true}");
        try {
            Answer first = login("single.user", "Single#Pass2024");
            Answer second = login("single.user", "Single#Pass2024");

            // With the setting on, the first cookie is refused once the second login has
            // succeeded.
            assertEquals(401, withCookie(first, ""));
            assertEquals(200, withCookie(second, ""));
        } finally {
            admin("DELETE", "/registry/" + setting, null);
        }
    }

    @Test
    public void aUserReadsWhatItsGroupsRolesGrantAndNeverSeesPasswords() throws Exception {
        String user = create("/users", "{\"username\": \"reader.user\", \"password\": \"Reader#Pass2024\"}");
        // A fresh user with no grants gets 403, not 401, since its credentials are valid but grant
        // nothing.
        assertEquals(403, as("reader.user", "Reader#Pass2024", "GET", "/localizedstrings", null).status);

        String group = create("/usergroups", "{\"name\": \"readers\", \"programmaticName\": \"test.readers\"}");
        String role = create("/roles", "{\"name\": \"reader\", \"programmaticName\": \"test.reader\"}");
        String permission = create("/permissions", "{\"programmaticName\": \"core.localizedstrings.read\"}");
        // The permission reaches the user only through the chain user, group, role, permission;
        // each link is its own resource with a sourceId and a targetId.
        create("/usergroupmembers", "{\"sourceId\": \"" + user + "\", \"targetId\": \"" + group + "\"}");
        create("/usergrouproleassignments", "{\"sourceId\": \"" + group + "\", \"targetId\": \"" + role + "\"}");
        create("/rolepermissiongrants", "{\"sourceId\": \"" + role + "\", \"targetId\": \"" + permission + "\"}");

        assertEquals(200, as("reader.user", "Reader#Pass2024", "GET", "/localizedstrings", null).status);
        // The granted permission covers reading only, so creating a string is still refused.
        assertEquals(403, as("reader.user", "Reader#Pass2024", "POST", "/localizedstrings", "{\"key\": \"reader.key\"}").status);
        // Neither the user list nor a single user may contain a password field.
        assertFalse(admin("GET", "/users", null).body.toString().contains("\"password\""));
        assertFalse(admin("GET", "/users/" + user, null).body.has("password"));
        // "weak" breaks the password rules in force, so the create is refused with 400.
        assertEquals(400, admin("POST", "/users", "{\"username\": \"weak.user\", \"password\": \"weak\"}").status);
        String other = create("/users", "{\"username\": \"other.user\", \"password\": \"Other#Pass2024\"}");
        // Renaming other.user to an existing username is refused with the tenant
        // duplicate-username error.
        assertEquals("mtp.core.error.service.tenant.username.duplicate", admin("PUT", "/users/" + other,
                "{\"username\": \"reader.user\", \"password\": \"Other#Pass2024\", \"contactInformation\": {}}").body.path("mtpError").asText());

        // Deleting the user, role and group must also remove every link naming them; the counts
        // below match any of the three ids as source, or group and role as target, and expect zero
        // for each link type.
        for (String deleted : new String[] {"/users/" + user, "/roles/" + role, "/usergroups/" + group}) {
            assertEquals(deleted, 204, admin("DELETE", deleted, null).status);
        }
        for (String links : new String[] {"/usergroupmembers", "/usergrouproleassignments", "/rolepermissiongrants"}) {
            assertEquals(links, 0, admin("POST", links + "/count", "{\"query\": {\"$or\": [{\"sourceId\": {\"$in\": [\"" + user + "\", \""
                    + group + "\", \"" + role + "\"]}}, {\"targetId\": {\"$in\": [\"" + group + "\", \"" + role + "\"]}}]}}").body.path("result").asInt());
        }
        // The query parameter is URL-encoded JSON matching programmaticName; the first embedded
        // match is the built-in administrator role, which may not be deleted.
        String builtin = admin("GET", "/roles?query=%7B%22programmaticName%22:%22trellis.administrator%22%7D", null).body
                .at("/_embedded/roles/0/_id").asText();
        assertEquals("mtp.core.error.service.delete.builtinrole", admin("DELETE", "/roles/" + builtin, null).body.path("mtpError").asText());
        // The built-in administrator group may not be changed even when its programmaticName stays
        // the same.
        String builtinGroup = admin("GET", "/usergroups?query=%7B%22programmaticName%22:%22trellis.administrator.group%22%7D", null).body
                .at("/_embedded/usergroups/0/_id").asText();
        assertEquals("mtp.core.error.service.update.builtingroup", admin("PUT", "/usergroups/" + builtinGroup,
                "{\"name\": \"renamed\", \"programmaticName\": \"trellis.administrator.group\"}").body.path("mtpError").asText());
    }

    @Test
    public void aTemporaryPasswordMustBeChangedFirst() throws Exception {
        // With temporaryPassword true the first authenticated request fails with the
        // password-change error until the password is changed.
        String user = create("/users", "{\"username\": \"temporary.user\", \"password\": \"Temporary#Pass24\", \"temporaryPassword\": true}");

        assertEquals("mtp.core.error.security.password.change",
                as("temporary.user", "Temporary#Pass24", "GET", "/localizedstrings", null).body.path("mtpError").asText());
        // The user may still update its own record while the password is temporary; this update
        // answers 201.
        assertEquals(201, as("temporary.user", "Temporary#Pass24", "PUT", "/users/" + user,
                "{\"username\": \"temporary.user\", \"password\": \"Changed#Pass2024\", \"temporaryPassword\": false, \"contactInformation\": {}}").status);
        assertEquals(200, as("temporary.user", "Changed#Pass2024", "GET", "/users/" + user, null).status);
        // The same update without contactInformation is refused with 400.
        assertEquals(400, as("temporary.user", "Changed#Pass2024", "PUT", "/users/" + user,
                "{\"username\": \"temporary.user\", \"password\": \"Changed#Pass2024\", \"temporaryPassword\": false}").status);
        assertEquals(200, admin("GET", "/users", null).status);
    }

    @Test
    public void aNewTenantsAdminLogsInWithTheTenantName() throws Exception {
        // Creating a tenant gives it a user named admin whose password Passw0rd123 must first be
        // changed, as the next assertion shows; the Java literal "acme\\admin" sends tenant and
        // username as acme\admin.
        String acme = create("/tenants", "{\"tenantName\": \"acme\"}");
        String beta = create("/tenants", "{\"tenantName\": \"beta\"}");

        assertEquals("mtp.core.error.security.password.change",
                as("acme\\admin", "Passw0rd123", "GET", "/tenants", null).body.path("mtpError").asText());
        // Finds that admin's id with a URL-encoded query on username and _tenant, written with
        // unquoted keys and single quotes.
        String acmeAdmin = admin("GET", "/users?query=" + URLEncoder.encode("{username: 'admin', _tenant: '" + acme + "'}", "UTF-8"), null)
                .body.at("/_embedded/users/0/_id").asText();
        assertEquals(201, as("acme\\admin", "Passw0rd123", "PUT", "/users/" + acmeAdmin,
                "{\"username\": \"admin\", \"password\": \"Acme#Pass2024\", \"temporaryPassword\": false, \"contactInformation\": {}}").status);

        assertEquals(200, as("acme\\admin", "Acme#Pass2024", "GET", "", null).status);
        // A tenant admin may not create a tenant under a parent named "top", nor delete the
        // sibling tenant beta.
        assertEquals("mtp.core.error.tenant.invalid.parent", as("acme\\admin", "Acme#Pass2024", "POST", "/tenants",
                "{\"tenantName\": \"rogue\", \"parentId\": \"top\"}").body.path("mtpError").asText());
        assertEquals("mtp.core.error.tenant.delete.not.allowed",
                as("acme\\admin", "Acme#Pass2024", "DELETE", "/tenants/" + beta, null).body.path("mtpError").asText());
        // The query text holds closing and opening brackets, as if to end a surrounding clause and
        // start an $or of its own; the expected totals of 1 show the acme admin still sees only
        // its own tenant and its one user.
        String closingQuery = URLEncoder.encode("{}]}, {\"$or\": [{}", "UTF-8");
        assertEquals(1, as("acme\\admin", "Acme#Pass2024", "GET", "/tenants?query=" + closingQuery, null).body.at("/page/totalElements").asInt());
        assertEquals(1, as("acme\\admin", "Acme#Pass2024", "GET", "/users?query=" + closingQuery, null).body.at("/page/totalElements").asInt());
        // After the change the old password is refused, and the bare name admin with that password
        // is refused too.
        assertEquals(401, as("acme\\admin", "Passw0rd123", "GET", "", null).status);
        assertEquals(401, as("admin", "Passw0rd123", "GET", "", null).status);
    }

    @Test
    public void portalRequestsPassWithASignedApiKey() throws Exception {
        // Defines an exposed portal resource as a target for the signed requests.
        defineService("portal", "PortalItem", "{\"collection\": \"portal\"}", "{\"name\": {\"type\": \"string\"}}");
        create("/apikeys", "{\"apiKey\": \"key1\", \"apiSecret\": \"secret1\"}");
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is the upper-case hex MD5 of key, timestamp and secret joined in that
        // order: "key1", then the millisecond timestamp as text, then "secret1".
        String sign = DigestUtils.md5Hex("key1" + timestamp + "secret1").toUpperCase();

        // Key, signature and timestamp travel as request headers, given to send as name-value
        // pairs after the body.
        assertEquals(200, TestServer.send("GET", API + "/portal", null, "apiKey", "key1", "sign", sign, "timestamp", timestamp).status);
        // A signature spoiled by a leading digit, and an unknown key with a valid signature, are
        // both refused with 403.
        assertEquals(403, TestServer.send("GET", API + "/portal", null, "apiKey", "key1", "sign", "0" + sign, "timestamp", timestamp).status);
        assertEquals(403, TestServer.send("GET", API + "/portal", null, "apiKey", "key2", "sign", sign, "timestamp", timestamp).status);
        // jsonPathQuery filters the stored keys with a JSONPath expression; no stored key is key2,
        // which is why the previous request failed.
        assertEquals(0, admin("GET", "/apikeys?jsonPathQuery=" + URLEncoder.encode("$[?(@.apiKey == 'key2')]", "UTF-8"), null)
                .body.at("/page/totalElements").asInt());
    }

    @Test
    public void engineDataNeedsTheEnginesCertificateFromItsAddress() throws Exception {
        defineService("engines", "Engine", "{\"collection\": \"engines\"}", "{\"identification\": {\"type\": \"object\"}}");
        create("/engines", "{\"identification\": {\"address\": \"127.0.0.1\"}}");
        // Parses the PEM text into an X509Certificate to attach to mock requests.
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(ENGINE_CERTIFICATE.getBytes(StandardCharsets.US_ASCII)));
        // Runs Spring Security's filter chain directly on mock requests so the client certificate
        // can be set as a request attribute.
        FilterChainProxy security = ApplicationContextHolder.getContext().getBean(FilterChainProxy.class);

        MockFilterChain passed = new MockFilterChain();
        security.doFilter(engineRequest("127.0.0.1", certificate), new MockHttpServletResponse(), passed);
        // The mock chain records a request only when the security filters pass it on, so a
        // non-null request means accepted.
        assertNotNull(passed.getRequest());
        // The wrong address with the certificate and the right address without one must both be
        // refused; the filter throws MtpCoreRuntimeException with the invalid-credentials code
        // instead of writing a response.
        for (MockHttpServletRequest refused : new MockHttpServletRequest[] {engineRequest("127.0.0.2", certificate),
                engineRequest("127.0.0.1", null)}) {
            try {
                security.doFilter(refused, new MockHttpServletResponse(), new MockFilterChain());
                fail("refused: " + refused.getRemoteAddr());
            } catch (MtpCoreRuntimeException e) {
                assertEquals("mtp.core.error.security.invalid.credentials", e.getProgrammaticErrorCode());
            }
        }
    }

    private static MockHttpServletRequest engineRequest(String address, X509Certificate certificate) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", API + "/iedatapoints");
        // Set by hand because a mock request leaves the servlet path empty, and path-based
        // security matching would otherwise not see the engine data path.
        request.setServletPath(API + "/iedatapoints");
        request.setRemoteAddr(address);
        request.setRemoteHost(address);
        if (certificate != null) {
            // The standard servlet attribute under which a container exposes the client
            // certificate chain, as an array.
            request.setAttribute("javax.servlet.request.X509Certificate", new X509Certificate[] {certificate});
        }
        return request;
    }

    @Test
    public void theSystemConfigurationSetsThePasswordRulesAndShowsThemToAnyone() throws Exception {
        // The passwordRules projection can be read without credentials; the full configuration
        // cannot.
        assertEquals(200, TestServer.send("GET", API + "/systemconfiguration?projection=passwordRules", null).status);
        assertEquals(401, TestServer.send("GET", API + "/systemconfiguration", null).status);
        // minimumLength must be a number, so the text "four" gives 400.
        assertEquals(400, admin("POST", "/systemconfiguration", "{\"authentication\": {\"passwordRules\": "
                + "[{\"_type\": \"LengthPasswordRule\", \"minimumLength\": \"four\"}]}}").status);

        // Rules of length 4 to 20 apply while this configuration exists, so the four-letter
        // password abcd is accepted.
        String configuration = create("/systemconfiguration", "{\"authentication\": {\"passwordRules\": "
                + "[{\"_type\": \"LengthPasswordRule\", \"minimumLength\": 4, \"maximumLength\": 20}]}}");
        try {
            assertEquals(201, admin("POST", "/users", "{\"username\": \"short.user\", \"password\": \"abcd\"}").status);
            // A second configuration cannot be posted while one exists; the server answers 405.
            assertEquals(405, admin("POST", "/systemconfiguration", "{\"authentication\": {\"passwordRules\": []}}").status);
            assertEquals("LengthPasswordRule", TestServer.send("GET", API + "/systemconfiguration?projection=passwordRules", null)
                    .body.at("/_embedded/systemconfiguration/0/authentication/passwordRules/0/_type").asText());
        } finally {
            // Removing the configuration brings back the earlier rules, under which abcd is
            // refused again at the end.
            admin("DELETE", "/systemconfiguration/" + configuration, null);
        }
        assertEquals(400, admin("POST", "/users", "{\"username\": \"short.user2\", \"password\": \"abcd\"}").status);
    }
}

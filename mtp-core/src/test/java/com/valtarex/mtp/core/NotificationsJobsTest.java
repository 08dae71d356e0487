/*
 * Each test works only through the REST API of TestServer: it posts configuration records, then
 * reads back what the server derived from them. Results that arrive asynchronously, such as events
 * raised from the audit trail or SMS records, are polled for at most 50 times, 100 ms apart (about
 * five seconds), before the assertion. The email test owns its SMTP server and stops it in
 * finally. Records created here are mostly left in place, so each query filters on a type or key
 * used only by its own test.
 */
package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.valtarex.mtp.stubs.mail.SmtpStandIn;
import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Events, the audit trail, email, SMS, export and the system monitor over the shared server.
 */
public class NotificationsJobsTest {

    private static final String API = "/api/rest/v1";

    /**
     * Returns only the parsed body; tests that need the status or the new id call TestServer.call
     * directly.
     */
    private static JsonNode get(String path) throws Exception {
        return TestServer.call("GET", API + path, null).body;
    }

    /**
     * Returns only the status, so the created id is lost; tests that reuse an id call
     * TestServer.call(...).createdId() instead.
     */
    private static int post(String path, String body) throws Exception {
        return TestServer.call("POST", API + path, body).status;
    }

    @Test
    public void anEventIsStampedCopiedToTheGridAndDescribedByItsType() throws Exception {
        // The ${door} placeholder in the display name is filled from the event's parameters, which
        // gives the "Door north opened" asserted below.
        post("/eventtypes", "{\"programmaticName\": \"t_evt_door\", \"displayName\": \"Door ${door} opened\"}");
        post("/eventseverities", "{\"programmaticName\": \"Major\", \"displayName\": \"Major alarm\"}");
        assertEquals(201, post("/events", "{\"type\": \"t_evt_door\", \"severityProgrammaticName\": \"Major\", \"message\": \"door\","
                + " \"parameters\": {\"door\": \"north\"}}"));

        // The query is URL-encoded JSON matching type t_evt_door; the first embedded event is the
        // one just posted.
        JsonNode event = get("/events?query=%7B%22type%22:%22t_evt_door%22%7D").at("/_embedded/events/0");
        assertEquals("Door north opened / Major alarm", event.path("shortDescription").asText() + " / " + event.path("severity").asText());
        // Checking only the length pins the timestamp's format without depending on its value.
        assertEquals(24, event.path("timestamp").asText().length());
        // The same query against the grid collection shows that the stored event was also copied
        // there.
        assertEquals(1, get("/eventsgrid?query=%7B%22type%22:%22t_evt_door%22%7D").path("page").path("totalElements").asInt());
    }

    @Test
    public void aMappedAuditEventBecomesAnEventThroughItsTransformationRule() throws Exception {
        // The id is kept so that the mapping can be deleted below, which stops the audit events
        // that feed the rule.
        String mapping = TestServer.call("POST", API + "/audittrailgridmappings", "{\"type\": \"AfterCreateEvent\", \"path\": \"localizedstrings\"}").createdId();
        // The rule turns AfterCreateEvent.localizedstrings audit records into t_evt_string_created
        // events; JSON paths take the message from the record's data.key and the originId from the
        // audit record.
        post("/transformationrules", "{\"sourcePath\": \"audittrailgridlistener\", \"type\": \"AfterCreateEvent.localizedstrings\","
                + " \"target\": {\"type\": \"t_evt_string_created\", \"severityProgrammaticName\": \"Information\", \"message\": \"$.data.key\","
                + " \"originId\": \"$.originId\"}}");
        post("/localizedstrings", "{\"key\": \"audited.string\", \"message\": {\"en\": \"Audited\"}}");

        String created = "/events?query=%7B%22type%22:%22t_evt_string_created%22,%22message%22:%22audited.string%22%7D";
        // The event is raised asynchronously, so the test polls until one appears or 50 tries have
        // passed.
        for (int i = 0; i < 50 && get(created).path("page").path("totalElements").asInt() == 0; i++) {
            Thread.sleep(100);
        }
        // The originId carried over is the user who created the string, here admin.
        assertEquals("admin", get(created).at("/_embedded/events/0/originId").asText());

        TestServer.call("DELETE", API + "/audittrailgridmappings/" + mapping, null);
        post("/localizedstrings", "{\"key\": \"unaudited.string\", \"message\": {\"en\": \"Unaudited\"}}");
        // Absence cannot be polled for, so a fixed wait gives a stray event time to appear before
        // the count is checked.
        Thread.sleep(1000);
        assertEquals(0, get(created.replace("audited.string", "unaudited.string")).path("page").path("totalElements").asInt());
    }

    @Test
    public void anEmailGoesThroughTheConfiguredServerToItsRecipientsAndIsLogged() throws Exception {
        String mail = "{\"to\": [{\"email\": \"ops@example.test\"}], \"from\": \"mtp@example.test\", \"subject\": \"Door\", \"text\": \"open\"}";
        // A test send to a server on port 1 is expected to fail, and the error code comes back in
        // mtpError.
        assertEquals("mtp.core.error.email.sender.failed", TestServer.call("POST", API + "/emails/sendtestemail", "{\"message\": " + mail
                + ", \"server\": {\"host\": \"127.0.0.1\", \"port\": 1, \"protocol\": \"smtp\"}}").body.path("mtpError").asText());
        // The SMTP port is read back from the server rather than fixed, and the email server
        // record is pointed at it.
        GreenMail smtp = SmtpStandIn.start(0);
        try {
            post("/emailserver", "{\"host\": \"127.0.0.1\", \"port\": " + smtp.getSmtp().getPort() + ", \"protocol\": \"smtp\"}");
            assertEquals(201, post("/emails", mail));
            // Sets the sender for the mail that the job sends, since its message carries no from
            // address.
            post("/registry", "{\"category\": \"Globals\", \"key\": \"taf.mail.from\", \"entryValue\": \"mtp@example.test\"}");
            post("/users", "{\"username\": \"mailed\", \"password\": \"Passw0rd123\", \"contactInformation\": {\"emails\": [{\"value\": \"mailed@example.test\"}]}}");
            // The job looks up users whose username is mailed and mails their contact address;
            // priority 1 is expected as the X-Priority header.
            post("/jobs", "{\"commandProgrammaticName\": \"tafSendEmail\", \"runOnCreate\": true, \"parameterData\": {\"contacts\": [{\"servicepath\": \"users\","
                    + " \"property\": \"username\", \"value\": \"mailed\"}], \"message\": {\"subject\": \"Shift\", \"text\": \"starts\", \"priority\": 1}}}");

            // Two messages are expected: the direct email and the one sent by the job.
            assertTrue(smtp.waitForIncomingEmail(5000, 2));
            assertEquals("Door ops@example.test", smtp.getReceivedMessagesForDomain("ops@example.test")[0].getSubject() + " "
                    + smtp.getReceivedMessagesForDomain("ops@example.test")[0].getAllRecipients()[0]);
            assertEquals("Shift 1", smtp.getReceivedMessagesForDomain("mailed@example.test")[0].getSubject() + " "
                    + smtp.getReceivedMessagesForDomain("mailed@example.test")[0].getHeader("X-Priority")[0]);
            // A successful send is logged as one t_evt_app_notification_log event whose message is
            // "subject: text", here "Door: open".
            assertEquals(1, get("/events?query=%7B%22type%22:%22t_evt_app_notification_log%22,%22message%22:%22Door:%20open%22,%22data.status%22:%22Success%22%7D")
                    .path("page").path("totalElements").asInt());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void anSmsIsCreatedInTheServiceOfEachEnabledProvider() throws Exception {
        String sms = "{\"to\": [{\"mobile\": \"+15550100\"}], \"text\": \"door open\"}";
        // With no provider registered, a synchronous send fails with the missing-provider code.
        assertEquals("mtp.core.error.sms.missing.provider", TestServer.call("POST", API + "/smsmessages/sendsynchronously", sms).body.path("mtpError").asText());
        // %1$s is the service name, used for the id, model type, path and collection; %2$s is an
        // optional parent clause.
        String service = "{\"id\": \"http://valtarex.com/schemas/%1$s-schema-v1\", \"$schema\": \"http://valtarex.com/schemas/core-schema-v1\", %2$s"
                + " \"type\": \"object\", \"definitionType\": \"service\", \"modelConfiguration\": {\"modelType\": \"%1$s\"},"
                + " \"serviceConfiguration\": {\"path\": \"%1$s\", \"serviceExposed\": true, \"repositoryConfiguration\": {\"collection\": \"%1$s\"}}}";
        // Only gatewaysms derives from the SMS definition schema, which is why notsms is refused
        // as a provider below.
        post("/metadatadefinitions", String.format(service, "gatewaysms", "\"parent\": \"http://valtarex.com/schemas/sms-definition-schema-v1\","));
        post("/metadatadefinitions", String.format(service, "notsms", ""));
        assertEquals("mtp.core.error.sms.invalid.provider", TestServer.call("POST", API + "/smsproviders",
                "{\"servicePath\": \"notsms\", \"enabled\": true}").body.path("mtpError").asText());

        post("/smsproviders", "{\"servicePath\": \"gatewaysms\", \"enabled\": true}");
        assertEquals(201, post("/smsmessages", sms));
        // Delivery into the provider's service is asynchronous, so the test polls its collection.
        for (int i = 0; i < 50 && get("/gatewaysms").path("page").path("totalElements").asInt() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("door open", get("/gatewaysms").at("/_embedded/gatewaysms/0/text").asText());
    }

    @Test
    public void anExportJobWritesTheRecentEventsInTheColumnsOfItsMapping() throws Exception {
        Path folder = Files.createTempDirectory("export");
        String job = "{\"commandProgrammaticName\": \"core.exportEventsToCsv\", \"runOnCreate\": true,"
                + " \"parameterData\": {\"timeToInclude\": {\"days\": 1}, \"fileLocation\": \"" + folder + "/\"}}";
        // No export mapping exists yet, so the job ends in state Exception.
        String unmapped = TestServer.call("POST", API + "/jobs", job).createdId();
        assertEquals("Exception", get("/jobs/" + unmapped).path("state").asText());

        // The mapping named eventsExportData gives each CSV column a header and a JSON pointer
        // into the event.
        post("/exportdatamappings", "{\"mappingName\": \"eventsExportData\", \"columnNameToSourceMapping\": [{\"key\": \"Type\", \"value\": \"/type\"},"
                + " {\"key\": \"Message\", \"value\": \"/message\"}]}");
        post("/events", "{\"type\": \"t_evt_exported\", \"message\": \"exported\"}");
        post("/jobs", job);
        // One file is expected: the failed run wrote none, and the second run wrote the export.
        File[] files = folder.toFile().listFiles();
        assertEquals(1, files.length);
        String csv = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // The CSV text is the assertion message, so a failure shows what was written.
        assertTrue(csv, csv.startsWith("Type,Message") && csv.contains("t_evt_exported,exported"));
    }

    @Test
    public void theSystemMonitorJobWritesItsSnapshot() throws Exception {
        post("/jobs", "{\"commandProgrammaticName\": \"core.systemMonitor\", \"runOnCreate\": true}");
        // The static holder returns the server's context only because the shared server runs in
        // this JVM.
        String directory = ApplicationContextHolder.getContext().getBean(PackagesDirConfig.class).getSystemDataDirectory();
        JsonNode snapshot = new com.fasterxml.jackson.databind.ObjectMapper().readTree(new File(directory, "system/system-monitor.json"));
        // The snapshot is a JSON object, and its first entry is checked.
        JsonNode hour = snapshot.elements().next();
        assertEquals("UP", hour.at("/diskSpace/status").asText());
        // At least the admin user exists, so the users collection counts one or more.
        assertTrue(hour.at("/collectionSizes/users").asInt() >= 1);
    }
}

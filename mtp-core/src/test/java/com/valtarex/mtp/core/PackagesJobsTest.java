/*
 * Packages are built in memory with TestServer.zip and, unless a test checks rejection, are passed
 * through TestServer.signed before upload. application() writes a descriptor whose capability,
 * permission and role names come from the identifier, so records from different tests do not
 * collide. Each test checks both the effect of an install, update, upgrade or import and the
 * mtpError code returned when the server refuses one. The app-store test serves a temporary
 * directory over HTTP with AppStoreStandIn and points the server at it through registry entries.
 */
package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;

import com.valtarex.mtp.core.TestServer.Answer;
import com.valtarex.mtp.stubs.appstore.AppStoreStandIn;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Application packages, the app manager, upgrade packages and data import over the shared server.
 */
public class PackagesJobsTest {

    private static final String API = "/api/rest/v1";

    private static JsonNode get(String path) throws Exception {
        return TestServer.call("GET", API + path, null).body;
    }

    /**
     * The single role is granted the single permission, and both are named after the identifier,
     * as is the capability.
     */
    private static byte[] application(String identifier, String version, String platformVersion) throws Exception {
        return TestServer.zip("application.json", "{\"appIdentifier\": \"" + identifier + "\", \"version\": \"" + version
                + "\", \"platformVersion\": \"" + platformVersion + "\", \"displayName\": \"Test\", \"vendor\": \"Valtarex\","
                + " \"capabilities\": [{\"programmaticName\": \"" + identifier + ".capability\", \"enabled\": true}],"
                + " \"cgaConfiguration\": {\"permissions\": [{\"programmaticName\": \"" + identifier + ".reports.read\"}],"
                + " \"roles\": [{\"role\": {\"programmaticName\": \"" + identifier + ".viewer\", \"name\": \"Viewer\"},"
                + " \"permissions\": [{\"programmaticName\": \"" + identifier + ".reports.read\"}]}]}}");
    }

    /**
     * Every install goes through TestServer.signed, so a refusal here comes from the descriptor
     * and not from the signature.
     */
    private static Answer install(byte[] application) throws Exception {
        return TestServer.upload("POST", API + "/applications", "application", "application.zip", TestServer.signed(application));
    }

    @Test
    public void anApplicationBringsItsCapabilitiesAndRolesUntilItIsDeleted() throws Exception {
        String application = install(application("reportsapp", "1.0.0", ">=1.0.0")).createdId();

        // A capability brought by an application is owned by that application's identifier.
        assertEquals("reportsapp", get("/capabilities?query=%7B%22programmaticName%22:%22reportsapp.capability%22%7D")
                .at("/_embedded/capabilities/0/configurations/0/owner").asText());
        assertEquals(1, get("/roles?query=%7B%22programmaticName%22:%22reportsapp.viewer%22%7D").path("page").path("totalElements").asInt());
        // Installing the same identifier again is refused while the first copy is installed.
        assertEquals("mtp.core.error.app.add.app.exists", install(application("reportsapp", "1.0.0", ">=1.0.0")).body.path("mtpError").asText());
        // The platformVersion range >=9.0.0 is not met by the running platform, so the install is
        // refused.
        assertEquals("mtp.core.error.app.platform.version.mismatch",
                install(application("futureapp", "1.0.0", ">=9.0.0")).body.path("mtpError").asText());

        // The PUT returns the id of the updated application, which is used for the checks and the
        // delete below.
        String updated = TestServer.upload("PUT", API + "/applications/" + application, "application", "application.zip",
                TestServer.signed(application("reportsapp", "1.1.0", ">=1.0.0"))).createdId();
        assertEquals("1.1.0", get("/applications/" + updated).path("version").asText());

        assertEquals(204, TestServer.call("DELETE", API + "/applications/" + updated, null).status);
        assertEquals(0, get("/applications?query=%7B%22appIdentifier%22:%22reportsapp%22%7D").path("page").path("totalElements").asInt());
        // Deleting the application also removes the capability it brought.
        assertEquals(0, get("/capabilities?query=%7B%22programmaticName%22:%22reportsapp.capability%22%7D")
                .path("page").path("totalElements").asInt());
    }

    @Test
    public void anApplicationInstallsTheUiPluginsThatItEmbeds() throws Exception {
        // The application embeds two signed UI plugins under plugins/; each serves its
        // ui/index.html at /<name>/.
        String application = install(viewsApp("1.0.0")).createdId();
        assertEquals("<h1>viewsapp</h1>", TestServer.send("GET", "/viewsapp/", null).text.trim());

        String updated = TestServer.upload("PUT", API + "/applications/" + application, "application", "application.zip",
                TestServer.signed(viewsApp("1.1.0"))).createdId();
        assertEquals("1.1.0", get("/applications?query=%7B%22appIdentifier%22:%22viewsapp%22%7D").at("/_embedded/applications/0/version").asText());
        // Both embedded plugins are served after the update.
        assertEquals("<h1>viewsadmin</h1>", TestServer.send("GET", "/viewsadmin/", null).text.trim());
        assertEquals("<h1>viewsapp</h1>", TestServer.send("GET", "/viewsapp/", null).text.trim());
        assertEquals(204, TestServer.call("DELETE", API + "/applications/" + updated, null).status);
        // A fresh install after the delete returns 201, so the delete left nothing that blocks it.
        assertEquals(201, install(viewsApp("1.1.0")).status);
    }

    private static byte[] viewsApp(String version) throws Exception {
        // The zip arguments alternate entry name and content; the plugins are signed one by one,
        // and the whole application is signed at install.
        return TestServer.zip("application.json", "{\"appIdentifier\": \"viewsapp\", \"version\": \"" + version + "\","
                + " \"platformVersion\": \">=1.0.0\"}", "plugins/viewsadmin.zip", uiPlugin("viewsadmin"), "plugins/viewsapp.zip", uiPlugin("viewsapp"));
    }

    private static byte[] uiPlugin(String name) throws Exception {
        return TestServer.signed(TestServer.zip("plugin.json", "{\"name\": \"" + name + "\", \"version\": \"1.0.0\","
                + " \"platformVersion\": \">=1.0.0\", \"vendor\": \"Valtarex\", \"classification\": \"uiFeature\"}",
                "ui/index.html", "<h1>" + name + "</h1>"));
    }

    @Test
    public void theAppManagerInstallsAnApplicationOfTheAppStore() throws Exception {
        // Until the store URI is set, the app manager answers with the missing-URI code.
        assertEquals("mtp.core.error.appmanager.appstore.config.missing_uri", get("/appmanager").path("mtpError").asText());
        Path store = Files.createTempDirectory("appstore");
        Files.createDirectories(store.resolve("planner/applications"));
        // The application is placed under planner/applications, and the app manager later lists it
        // as planner.
        Files.write(store.resolve("planner/applications/planner.zip"), TestServer.signed(application("plannerapp", "1.0.0", ">=1.0.0")));
        HttpServer server = AppStoreStandIn.start(0, store.toFile(), "store", "s3cret");
        setting("taf.appstore.uri", "http://127.0.0.1:" + server.getAddress().getPort() + "/apps");
        setting("taf.appstore.username", "store");
        // The id of the wrong password entry is kept so that the entry can be corrected with a
        // PUT.
        String password = setting("taf.appstore.password", "wrong");
        assertEquals("mtp.core.error.appmanager.appstore.config.invalid_username_password", get("/appmanager").path("mtpError").asText());

        TestServer.call("PUT", API + "/registry/" + password, "{\"category\": \"Globals\", \"key\": \"taf.appstore.password\", \"entryValue\": \"s3cret\"}");
        assertEquals("INSTALLABLE", get("/appmanager").at("/_embedded/appmanager/0/bundle/state").asText());
        assertEquals(200, TestServer.call("POST", API + "/appmanager/planner/install", null).status);
        // The install runs as a job, so the state is polled up to 300 times, 200 ms apart (about
        // one minute).
        for (int i = 0; i < 300 && !"INSTALLED".equals(get("/appmanager/planner").at("/bundle/state").asText()); i++) {
            Thread.sleep(200);
        }
        // The failure message includes the tafAppInstall jobs, which shows why an install did not
        // finish.
        assertEquals("the install job: " + get("/jobs?query=%7B%22commandProgrammaticName%22:%22tafAppInstall%22%7D").path("_embedded"),
                "INSTALLED", get("/appmanager/planner").at("/bundle/state").asText());
        assertEquals(1, get("/applications?query=%7B%22appIdentifier%22:%22plannerapp%22%7D").path("page").path("totalElements").asInt());
        server.stop(0);
    }

    /**
     * Returns the id of the new registry entry so that it can be updated later.
     */
    private static String setting(String key, String value) throws Exception {
        return TestServer.call("POST", API + "/registry", "{\"category\": \"Globals\", \"key\": \"" + key + "\", \"entryValue\": \"" + value + "\"}").createdId();
    }

    @Test
    public void anUpgradePackageUpgradesItsApplicationWhenThePlatformFits() throws Exception {
        // Version 1.0.0 is installed first, so the upgrade has a previous version to report.
        install(application("upgradedapp", "1.0.0", ">=1.0.0"));
        byte[] newVersion = TestServer.signed(application("upgradedapp", "2.0.0", ">=1.0.0"));

        // The package's own range >=9.0.0 excludes the running platform, so it is refused before
        // anything is installed.
        Answer excluded = TestServer.upload("POST", API + "/upgrade", "file", "upgrade.zip", TestServer.signed(upgrade(">=9.0.0", newVersion)));
        assertEquals("mtp.core.error.upgrade.package.version.mismatching", excluded.body.path("mtpError").asText());
        // The same package left unsigned fits the platform but is refused with the signature
        // error.
        assertEquals("mtp.core.error.sign.validation.failed", TestServer.upload("POST", API + "/upgrade", "file", "upgrade.zip",
                upgrade(">=1.0.0", newVersion)).body.path("mtpError").asText());

        Answer upgraded = TestServer.upload("POST", API + "/upgrade", "file", "upgrade.zip", TestServer.signed(upgrade(">=1.0.0", newVersion)));
        assertEquals(String.valueOf(upgraded.body), 201, upgraded.status);
        // The packageIdentifier comes from the upgrade-package.json of the package.
        JsonNode result = get("/upgradepackages?query=%7B%22packageIdentifier%22:%22upgradedapp-2%22%7D").at("/_embedded/upgradepackages/0");
        // The previous version comes from the installed application, the new one from the embedded
        // application, and the changes log from log/changes.txt.
        assertEquals("1.0.0 2.0.0 upgradedapp 2.0.0", result.path("previousVersion").asText() + " " + result.path("newVersion").asText()
                + " " + result.path("changesLog").asText().trim());
        assertEquals("2.0.0", get("/applications?query=%7B%22appIdentifier%22:%22upgradedapp%22%7D")
                .at("/_embedded/applications/0/version").asText());
    }

    /**
     * The upgrade zip holds its manifest, the signed application under applications/, a change log
     * and an empty plugins/ entry.
     */
    private static byte[] upgrade(String packageVersion, byte[] application) throws Exception {
        return TestServer.zip("upgrade-package.json", "{\"packageVersion\": \"" + packageVersion + "\", \"displayName\": \"Upgrade\","
                + " \"allowedDowngrade\": false, \"vendor\": \"Valtarex\", \"packageIdentifier\": \"upgradedapp-2\"}",
                "applications/upgradedapp.zip", application, "log/changes.txt", "upgradedapp 2.0.0", "plugins/", "");
    }

    @Test
    public void anImportLoadsItsInstancesWithEachActionAndRefusesPathsOutOfItsFolder() throws Exception {
        // The matchMaker on key lets patch, jsonpatch and delete find the records that the first
        // import created.
        String instance = "{\"location\": \"%s\", \"metaDataDefinitionPath\": \"localizedstrings\", \"action\": \"%s\","
                + " \"matchMaker\": {\"fields\": \"key\"}, \"errorResolution\": \"error\"}";
        byte[] first = TestServer.zip("import.json", "{\"name\": \"first\", \"metaDataInstances\": [" + String.format(instance, "new.json", "create")
                + "]}", "new.json", "[{\"key\": \"import.a\", \"message\": {\"en\": \"A\"}}, {\"key\": \"import.b\", \"message\": {\"en\": \"B\"}}]");
        // The first import creates the two strings import.a and import.b.
        assertEquals(201, TestServer.upload("POST", API + "/import", "dataimport", "import.zip", first).status);

        // A patch sets the English message to A2, a JSON Patch then adds French A3, and a delete
        // removes import.b.
        byte[] second = TestServer.zip("import.json", "{\"name\": \"second\", \"metaDataInstances\": [" + String.format(instance, "patch.json", "patch")
                + ", " + String.format(instance, "patches.json", "jsonpatch") + ", " + String.format(instance, "gone.json", "delete") + "]}",
                "patch.json", "[{\"key\": \"import.a\", \"message\": {\"en\": \"A2\"}}]",
                "patches.json", "[{\"key\": \"import.a\", \"_jsonpatch\": [{\"op\": \"add\", \"path\": \"/message/fr\", \"value\": \"A3\"}]}]",
                "gone.json", "[{\"key\": \"import.b\"}]");
        assertEquals(201, TestServer.upload("POST", API + "/import", "dataimport", "import.zip", second).status);
        JsonNode strings = get("/localizedstrings?query=%7B%22key%22:%7B%22%24in%22:%5B%22import.a%22,%22import.b%22%5D%7D%7D");
        // Only import.a remains after the second import.
        assertEquals(1, strings.path("page").path("totalElements").asInt());
        assertEquals("{\"en\":\"A2\",\"fr\":\"A3\"}", strings.at("/_embedded/localizedstrings/0/message").toString());

        // An entry named ../../escape.json would resolve outside the extraction folder, so
        // extraction is refused.
        assertEquals("mtp.core.error.package.extraction", TestServer.upload("POST", API + "/import", "dataimport", "import.zip",
                TestServer.zip("import.json", "{\"name\": \"escape\", \"metaDataInstances\": []}", "../../escape.json", "{}"))
                .body.path("mtpError").asText());
        // An instance naming an unknown service path is rejected with status 400.
        assertEquals(400, TestServer.upload("POST", API + "/import", "dataimport", "import.zip", TestServer.zip("import.json",
                "{\"name\": \"unknown\", \"metaDataInstances\": [{\"location\": \"x.json\", \"metaDataDefinitionPath\": \"nosuchservice\","
                + " \"action\": \"create\", \"errorResolution\": \"error\"}]}", "x.json", "[{\"a\": 1}]")).status);
    }
}

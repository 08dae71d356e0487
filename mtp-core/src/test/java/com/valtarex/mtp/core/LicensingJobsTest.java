/*
 * Exercises licence checks: licensed features are created with counts of 1 or 0 and mapped to a
 * create operation, an action or a capability, and requests then show where the counts run out.
 * The activation filter is built by hand and run on mock requests to see which paths it holds
 * while a licensed product exists. configureLicensing comes first in the tests that need a
 * licensing configuration.
 */
package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.valtarex.mtp.core.config.WebSecurityConfig;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.licensing.LicensingManager;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.servlet.filter.SystemActivationFilter;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Licence enforcement through the internal features, capabilities and the activation gate. No
 * licence is made here: the runs show the checks refusing.
 */
public class LicensingJobsTest {

    private static final String API = "/api/rest/v1";

    /**
     * Returns the created id when the answer has a Location, otherwise the body as text, so a
     * refused setup post does not fail the test.
     */
    private static String post(String path, String body) throws Exception {
        TestServer.Answer answer = TestServer.call("POST", API + path, body);
        return answer.location == null ? String.valueOf(answer.body) : answer.createdId();
    }

    /**
     * Reads the message of the error body, not the programmatic error code.
     */
    private static String error(String path, String body) throws Exception {
        return TestServer.call("POST", API + path, body).body.path("message").asText();
    }

    /**
     * Licensing configuration in NORMAL state with a grace period of 30 and a grace quantity of 10
     * percent, posted before any feature is defined.
     */
    private static void configureLicensing() throws Exception {
        post("/licensingconfigurations", "{\"gracePeriod\": 30, \"graceQuantityPercentage\": 10, \"operationalState\": \"NORMAL\"}");
    }

    @Test
    public void aCountedFeatureAllowsItsCountOfCreatesAndAToggledOneRefusesItsAction() throws Exception {
        configureLicensing();
        // Defines the meters service with an action named touch, run by a Java handler given by
        // its code name.
        post("/metadatadefinitions", "{\"id\": \"http://valtarex.com/schemas/meters-schema-v1\", \"$schema\": \"http://valtarex.com/schemas/core-schema-v1\","
                + " \"type\": \"object\", \"definitionType\": \"service\", \"modelConfiguration\": {\"modelType\": \"Meter\"},"
                + " \"serviceConfiguration\": {\"path\": \"meters\", \"serviceExposed\": true, \"repositoryConfiguration\": {\"collection\": \"meters\"},"
                + " \"actions\": [{\"name\": \"touch\", \"onExecuteAction\": [{\"type\": \"java\", \"code\": \"releaseFeatureInternalHandler\", \"sequence\": 1}]}]},"
                + " \"properties\": {\"name\": {\"type\": \"string\"}}}");
        // Count 1 allows one Meter create; count 0 leaves touch nothing to spend.
        post("/internallicensedfeatures", "{\"name\": \"METER_CREATE\", \"featureVersion\": \"1.0\", \"count\": 1}");
        post("/internallicensedfeatures", "{\"name\": \"METER_TOUCH\", \"featureVersion\": \"1.0\", \"count\": 0}");
        post("/domainservicelicensedoperations", "{\"name\": \"METER_CREATE\", \"featureType\": \"COUNTED\", \"model\": \"Meter\", \"operation\": \"CREATE\"}");
        post("/actionlicensedoperations", "{\"name\": \"METER_TOUCH\", \"featureType\": \"TOGGLE\", \"model\": \"Meter\", \"actionName\": \"touch\"}");
        post("/licensedoperations", "{\"name\": \"METER_CREATE\", \"featureType\": \"COUNTED\", \"model\": \"Meter\"}");

        // The first create uses the single count; the second create and the touch action are both
        // refused with the same message.
        String meter = post("/meters", "{\"name\": \"first\"}");
        assertEquals("Service license exceeded", error("/meters", "{\"name\": \"second\"}"));
        assertEquals("Service license exceeded", error("/meters/" + meter + "/touch", "{}"));
        // A model without a licensed operation is not held back, so creating a localized string
        // still gives 201.
        assertEquals(201, TestServer.call("POST", API + "/localizedstrings", "{\"key\": \"unlicensed.model\", \"message\": {\"en\": \"free\"}}").status);
    }

    @Test
    public void aCapabilityWithoutItsLicenceIsNotAvailable() throws Exception {
        configureLicensing();
        post("/internallicensedfeatures", "{\"name\": \"EXPORT_CAPABILITY\", \"featureVersion\": \"1.0\", \"count\": 0}");
        // A toggle capability tied to a feature of count 0.
        post("/licensedcapabilities", "{\"name\": \"EXPORT_CAPABILITY\", \"featureType\": \"TOGGLE\", \"capabilityName\": \"reports.export\"}");
        post("/capabilities", "{\"programmaticName\": \"reports.export\", \"configurations\": [{\"owner\": \"reportsapp\", \"enabled\": true}]}");

        JsonNode capability = TestServer.call("GET", API + "/capabilities?query=%7B%22programmaticName%22:%22reports.export%22%7D", null)
                .body.at("/_embedded/capabilities/0");
        // Both fields are joined into one string so a single assertion checks licensing state and
        // availability together.
        assertEquals("LICENSE_EXCEEDED false", capability.path("licensing").asText() + " " + capability.path("available").asText());
    }

    @Test
    public void anUnactivatedProductHoldsEveryRequestButTheActivationPaths() throws Exception {
        // While this licensed product exists the gate demands activation; the finally block
        // removes it.
        String product = post("/licensedproducts", "{\"productName\": \"RESTfull API\", \"productVersion\": \"1.12.0\", \"licenseCount\": 1, \"availableCount\": 1}");
        try {
            // Built from context beans with "/manage" as the management prefix, which lets health
            // requests through.
            SystemActivationFilter gate = newGate();
            String refused = null;
            try {
                passes(gate, "GET", API + "/users");
            } catch (MtpCoreRuntimeException e) {
                refused = e.getProgrammaticErrorCode();
            }
            // The gate throws with the activation error code instead of answering, while the API
            // root and the health path still reach the chain.
            assertEquals("mtp.core.error.activation.not.performed", refused);
            assertNotNull(passes(gate, "GET", API));
            assertNotNull(passes(gate, "GET", "/manage/health"));
        } finally {
            TestServer.call("DELETE", API + "/licensedproducts/" + product, null);
        }
        // A gate built after the product is gone lets /users through.
        assertNotNull(passes(newGate(), "GET", API + "/users"));
    }

    private static SystemActivationFilter newGate() {
        ApplicationContext context = ApplicationContextHolder.getContext();
        return new SystemActivationFilter(context.getBean(DomainServiceFactory.class), context.getBean(LicensingManager.class),
                context.getBean(GenericRestConfiguration.class), context.getBean(MtpI18n.class), "/manage",
                context.getBean(WebSecurityConfig.FilterSecurityInterceptorAccessor.class));
    }

    /**
     * @return the request when the gate passes it on, null when it answers itself
     */
    private static Object passes(SystemActivationFilter gate, String method, String uri) throws Exception {
        MockFilterChain chain = new MockFilterChain();
        MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
        // Set to the full URI because a mock request leaves the servlet path empty and the gate's
        // path matching would otherwise miss it.
        request.setServletPath(uri);
        gate.doFilter(request, new MockHttpServletResponse(), chain);
        return chain.getRequest();
    }
}

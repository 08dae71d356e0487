/*
 * Unit-tests CorePermissionEvaluator for a user whose record has a temporary password: a request
 * passes only when its path, method and query match a public API collected by PublicAPIRegistry,
 * and otherwise fails with SECURITY_PASSWORD_MUST_BE_CHANGED. setUp builds the registry from two
 * suppliers and injects it, together with a mocked user lookup and environment, into the
 * evaluator's private fields. Each test then puts a mock servlet request into RequestContextHolder
 * before calling validatePermissions, and tearDown clears both thread-bound holders.
 */
package com.valtarex.mtp.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.systemconfiguration.handlers.SystemConfigurationHandler;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.TenancyAuthenticationToken;
import com.valtarex.mtp.core.security.authorization.CorePermissionEvaluator;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.valtarex.mtp.core.security.validators.PasswordComplexityValidator;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.env.Environment;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * A user whose password must be changed may only reach the public APIs that the suppliers
 * collected in the registry declare.
 */
public class PublicAPIRegistryTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh evaluator and
     * the injected fields do not carry over.
     */
    private final CorePermissionEvaluator evaluator = new CorePermissionEvaluator();

    @Before
    public void setUp() throws IOException {
        // The handler is built on unstubbed mocks and supplies the system configuration entry; the
        // lambda supplies one ANT pattern covering every path under /api/rest/v1/status, with null
        // as its second argument.
        PublicAPIRegistry registry = new PublicAPIRegistry(Arrays.asList(
            new SystemConfigurationHandler(mock(MetaDataDefinitionService.class), mock(DomainServiceFactory.class),
                mock(SchemaValidator.class), Collections.emptyList(), mock(PasswordComplexityValidator.class)),
            () -> Collections.singletonList(new PublicAPI("/api/rest/v1/status/**", null, PublicAPI.MatchType.ANT))));
        UserDetailsAccessor users = mock(UserDetailsAccessor.class);
        // Username and tenant must match the token set below, or the mock returns null;
        // temporaryPassword true is what places bob under the password-change restriction.
        when(users.findUserByUsernameAndTenantId("bob", "top"))
            .thenReturn(JsonUtil.toJsonNode("{\"username\":\"bob\",\"temporaryPassword\":true}"));
        Environment environment = mock(Environment.class);
        // The evaluator reads the active profiles, and the test fixes them to prod.
        when(environment.getActiveProfiles()).thenReturn(new String[] {"prod"});
        // Private fields are set by name, so renaming one in CorePermissionEvaluator makes setUp
        // throw instead of a test failing.
        ReflectionTestUtils.setField(evaluator, "publicAPIsCollector", registry);
        ReflectionTestUtils.setField(evaluator, "userDetailsAccessor", users);
        ReflectionTestUtils.setField(evaluator, "environment", environment);
        // bob has no authorities; setTenant supplies the tenant top that the user lookup is keyed
        // on.
        TenancyAuthenticationToken token = new TenancyAuthenticationToken(
            new User("bob", "secret", Collections.emptyList()), "secret");
        token.setTenant("top");
        SecurityContextHolder.getContext().setAuthentication(token);
    }

    @After
    public void tearDown() {
        // Both holders are thread-bound, so leaving them set would leak the user and the request
        // into later tests on the same thread.
        SecurityContextHolder.clearContext();
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * The mock request keeps the query string apart from the URI, so it is set separately and
     * matching can look at both.
     */
    private void request(String method, String uri, String query) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
        request.setQueryString(query);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    /**
     * Passes only when an MtpRuntimeException with the password-change code is thrown; fail()
     * raises an AssertionError, which this catch does not take, so a call that wrongly succeeds is
     * reported.
     */
    private void assertRefused(Permission permission) {
        try {
            evaluator.validatePermissions(permission);
            fail();
        } catch (MtpRuntimeException e) {
            assertEquals(MtpCoreError.SECURITY_PASSWORD_MUST_BE_CHANGED.getProgrammaticErrorCode(), e.getProgrammaticErrorCode());
        }
    }

    @Test
    public void anAntPatternOpensEveryMethod() {
        // A POST under the status tree is let through, since the ANT entry, with null as its
        // second argument, admits any method.
        request("POST", "/api/rest/v1/status/health", null);
        evaluator.validatePermissions(new Permission("core", "users", "read"));

        // A path outside every public API is refused.
        request("GET", "/api/rest/v1/users", null);
        assertRefused(new Permission("core", "users", "read"));
    }

    @Test
    public void aRegexPatternOpensItsMethodAndQueryOnly() {
        // GET with projection=passwordRules is the combination the system configuration entry
        // admits.
        request("GET", "/api/rest/v1/systemconfiguration", "projection=passwordRules");
        evaluator.validatePermissions(new Permission("core", "users", "read"));

        // Changing only the method, or only the query value, is enough to be refused.
        request("PUT", "/api/rest/v1/systemconfiguration", "projection=passwordRules");
        assertRefused(new Permission("core", "users", "read"));
        request("GET", "/api/rest/v1/systemconfiguration", "projection=basic");
        assertRefused(new Permission("core", "users", "read"));
    }
}

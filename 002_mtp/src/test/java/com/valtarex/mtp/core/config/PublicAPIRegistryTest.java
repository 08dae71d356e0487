package com.valtarex.mtp.core.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.module.systemconfiguration.handlers.SystemConfigurationHandler;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.validators.PasswordComplexityValidator;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.springframework.util.AntPathMatcher;

/**
 * The registry collects the suppliers' public APIs; requests are matched the way
 * CorePermissionEvaluator.isPublicAPI does it.
 */
public class PublicAPIRegistryTest {

    private final PublicAPIRegistry registry = new PublicAPIRegistry(Arrays.asList(
        new SystemConfigurationHandler(mock(MetaDataDefinitionService.class), mock(DomainServiceFactory.class),
            mock(SchemaValidator.class), Collections.emptyList(), mock(PasswordComplexityValidator.class)),
        () -> Collections.singletonList(new PublicAPI("/api/rest/v1/status/**", null, PublicAPI.MatchType.ANT))));

    private final AntPathMatcher antPathMatcher = new AntPathMatcher();

    private boolean isPublic(String method, String requestURI) {
        return registry.stream()
            .filter(api -> api.getHttpMethod() == null || api.getHttpMethod().matches(method))
            .anyMatch(api -> (PublicAPI.MatchType.ANT.equals(api.getMatchType()) && antPathMatcher.match(api.getUri(), requestURI))
                || (PublicAPI.MatchType.REGEX.equals(api.getMatchType()) && requestURI.matches(api.getUri())));
    }

    @Test
    public void antPatternMatchesEveryMethod() {
        assertTrue(isPublic("GET", "/api/rest/v1/status/health"));
        assertTrue(isPublic("POST", "/api/rest/v1/status/health"));
        assertFalse(isPublic("GET", "/api/rest/v1/users"));
    }

    @Test
    public void regexPatternMatchesItsMethodOnly() {
        assertTrue(isPublic("GET", "/api/rest/v1/systemconfiguration?projection=basic, passwordRules"));
        assertFalse(isPublic("PUT", "/api/rest/v1/systemconfiguration?projection=passwordRules"));
        assertFalse(isPublic("GET", "/api/rest/v1/systemconfiguration?projection=basic"));
    }
}

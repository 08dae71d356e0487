/*
 * Checks how RequestContext reads the parameters of the request that Spring's RequestContextHolder
 * binds to the current thread, and what it returns when no request is bound. Each test binds a
 * MockHttpServletRequest or none, and the @After hook unbinds it.
 */
package com.valtarex.mtp.commons.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestContextTest {

    @After
    public void reset() {
        // The holder is bound to the thread, so without this reset a request set by one test would
        // still be seen by a later test on the same thread, such as withoutARequestNothingIsSet.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void parametersOfTheCurrentRequestAreRead() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("forceDeleteInstances", "yes");
        request.addParameter("ignoreClassificationRules", "true");
        // Upper-case "TRUE": the assertion below expects false for it, so only the lower-case
        // "true" turns a flag on.
        request.addParameter("dryRun", "TRUE");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));

        assertEquals("yes", RequestContext.getParameter("forceDeleteInstances"));
        assertTrue(RequestContext.isFlagOn("ignoreClassificationRules"));
        assertFalse(RequestContext.isFlagOn("dryRun"));
        // An absent parameter does not count as set to any value, not even the empty one.
        assertFalse(RequestContext.isParameterSetToValue("missing", ""));
    }

    @Test
    public void withoutARequestNothingIsSet() {
        assertNull(RequestContext.getParameter("forceDeleteInstances"));
        assertFalse(RequestContext.isFlagOn("ignoreClassificationRules"));
    }

    @Test(expected = IllegalStateException.class)
    public void aRequiredRequestThatIsMissingIsAnError() {
        // Passing true asks for a request that must exist; with none bound, the test expects
        // IllegalStateException.
        RequestContext.getServletRequest(true);
    }
}

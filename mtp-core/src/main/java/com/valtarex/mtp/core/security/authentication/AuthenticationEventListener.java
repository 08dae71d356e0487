package com.valtarex.mtp.core.security.authentication;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AbstractAuthenticationEvent;
import org.springframework.security.authentication.event.AbstractAuthenticationFailureEvent;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

/**
 * Raises an audit event for every successful authentication and every failed attempt. The security
 * context does not hold the authentication yet when these events are published, so the user name,
 * remote address and session id are written into the payload.
 */
public class AuthenticationEventListener implements ApplicationListener<AbstractAuthenticationEvent> {

    public static final String SUCCESSFUL_AUTHENTICATION = "successfulAuthentication";
    public static final String FAILED_AUTHENTICATION = "failedAuthentication";

    @Autowired
    private AuditEventManager auditEventManager;

    @Override
    public void onApplicationEvent(AbstractAuthenticationEvent event) {
        // Interactive success and session fixation events follow an AuthenticationSuccessEvent for
        // the same login, so only the latter is audited.
        if (event instanceof AuthenticationSuccessEvent) {
            auditEventManager.raiseAuditEvent(SUCCESSFUL_AUTHENTICATION, null, payload(event.getAuthentication()));
        } else if (event instanceof AbstractAuthenticationFailureEvent) {
            ObjectNode payload = payload(event.getAuthentication());
            payload.put("error", ((AbstractAuthenticationFailureEvent) event).getException().getMessage());
            auditEventManager.raiseAuditEvent(FAILED_AUTHENTICATION, null, payload);
        }
    }

    private ObjectNode payload(Authentication authentication) {
        ObjectNode payload = JsonUtil.createObjectNode();
        payload.put("username", authentication.getName());
        if (authentication.getDetails() instanceof WebAuthenticationDetails) {
            WebAuthenticationDetails details = (WebAuthenticationDetails) authentication.getDetails();
            payload.put("remoteAddress", details.getRemoteAddress());
            payload.put("sessionId", details.getSessionId());
        }
        return payload;
    }
}

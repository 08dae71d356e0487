/*
 * Checks a username and password sent as a collection action without changing the current security
 * context. The "parameter" object of the input supplies both values, which are passed to the
 * AuthenticationManager, and the reply is an object with a single isAuthenticated flag.
 */
package com.valtarex.mtp.core.security.authentication;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Component("sessionsValidateAction")
public class SessionsValidateAction implements OnExecuteCollectionAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SessionsValidateAction.class);
    @Autowired
    private AuthenticationManager authManager;

    private static final String USERNAME_FIELD = "username";
    private static final String PASSWORD_FIELD = "password";
    private static final String IS_AUTHENTICATED = "isAuthenticated";

    public JsonNode onExecuteCollectionAction(JsonNode dataIn) {

        ObjectNode resultNode = JsonUtil.createObjectNode();
        try {
            // Set first so the reply already says false if anything below throws.
            resultNode.put(IS_AUTHENTICATED, false);
            JsonNode parameterNode = dataIn.path("parameter");
            // Missing fields become empty strings rather than null because path() and asText()
            // never return null.
            String username = parameterNode.path(USERNAME_FIELD).asText();
            String password = parameterNode.path(PASSWORD_FIELD).asText();

            UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(username, password);

            // The resulting authentication is not stored, so callers only learn whether the
            // credentials are valid.
            Authentication authentication = authManager.authenticate(token);
            if (authentication.isAuthenticated())
                resultNode.put(IS_AUTHENTICATED, true);
            return resultNode;
        } catch (Exception e) {
            LOGGER.error(InternalAuthenticationProvider.INVALID_CREDENTIALS_MSG);
            return resultNode;
        }
    }
}

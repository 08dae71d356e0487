/*
 * Logs users in and out by hooking the create and delete of session records. On create,
 * onBeforeCreate checks the credentials in the body and, if a registry setting asks for it, ends
 * the same user's other sessions. It then binds the new authentication to the HTTP session, makes
 * sure a matching users record exists, and rewrites the body's user node with id, tenant, roles
 * and permissions. onAfterCreate stores the authentication on the HttpSession kept in the shared
 * HttpSessionHolder, which is where sendToTopic reads it back when that session is later pushed
 * out. On delete, the servlet session and any clustered copy are ended.
 */
package com.valtarex.mtp.core.security;

import com.valtarex.mtp.commons.api.db.DatabaseUtility;
import com.valtarex.mtp.commons.api.topics.TopicPublisher;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.config.ClusteredSessionProvider;
import com.valtarex.mtp.core.config.PublicAPI;
import com.valtarex.mtp.core.config.PublicAPISupplier;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.registry.RegistryService;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.valtarex.mtp.core.servlet.filter.HazelcastWebFilter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.CacheManager;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.stereotype.Component;

@Component("sessionsApplicationEventHandler")
public class SessionsApplicationEventHandler implements OnBeforeCreate, OnAfterCreate, OnAfterDelete, PublicAPISupplier {

  private static final Logger LOGGER = LoggerFactory.getLogger(SessionsApplicationEventHandler.class);
  /**
   * Key in the published logout message that tells listeners why the session ended.
   */
  private static final String OPERATION_TYPE = "operationType";
  private static final String INVALID_CREDENTIALS_MSG = "Error creating session, invalid credentials";
  /**
   * Registry key of the global setting whose entryValue turns single-session-per-user enforcement
   * on.
   */
  private static final String INVALIDATE_PREVIOUS_SESSION = "taf.http.session.previous.invalidate";
  private static final String ANONYMOUS_USER = "anonymousUser";

  /**
   * Built in init rather than at field declaration, because its constructor needs the injected
   * domain service factory and cache manager.
   */
  private HazelcastSessionsEntryListener hazelcastSessionsEntryListener;

  @Autowired
  private AuthenticationManager authManager;

  @Autowired
  private CacheManager cacheManager;

  @Autowired
  private RegistryService registryService;

  @Autowired
  private DomainServiceFactory domainServiceFactory;

  @Autowired
  @Qualifier("logoutTopicPublisher")
  private TopicPublisher topicPublisher;

  @Autowired
  private UserDetailsAccessor userDetailsAccessor;

  @Autowired
  private ClusteredSessionProvider clusteredSessionProvider;

  /**
   * Process-wide lookup from session id to live HttpSession, shared by onAfterCreate,
   * onAfterDelete and sendToTopic.
   */
  private final HttpSessionHolder httpSessionHolder = HttpSessionHolder.getInstance();

  @PostConstruct
  private void init() {
    // Runs after injection, so domainServiceFactory and cacheManager are already set here.
    hazelcastSessionsEntryListener = new HazelcastSessionsEntryListener(domainServiceFactory, cacheManager);
  }

  @PreDestroy
  private void cleanup() {
    hazelcastSessionsEntryListener.cleanup();
  }

  /**
   * Logging in needs no authentication: the credentials come in the body, and onBeforeCreate
   * checks them.
   */
  @Override
  public Collection<PublicAPI> get() {
    // ANT matching applies to the sessions path, and only the POST method is listed.
    return Collections.singletonList(new PublicAPI("/api/rest/v1/sessions", HttpMethod.POST, PublicAPI.MatchType.ANT));
  }

  @Override
  public JsonNode onBeforeCreate(final JsonNode dataIn) {
    // Jackson's findValues searches the whole tree, so a body carrying "user" at more than one
    // depth is rejected rather than letting findValue pick one.
    if (dataIn.findValues("user") != null && dataIn.findValues("user").size() > 1) {
      LOGGER.warn(INVALID_CREDENTIALS_MSG);
      throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
    }

    // findValue returns the first "user" field found at any depth, not only at the top level.
    final ObjectNode userNode = (ObjectNode) dataIn.findValue("user");

    if (userNode == null) {
      LOGGER.warn(INVALID_CREDENTIALS_MSG);
      throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
    }

    final String username = userNode.get("username") != null ? userNode.get("username").asText() : null;
    final String password = userNode.get("password") != null ? userNode.get("password").asText() : null;

    // A missing username or password falls through to the same invalid-credentials error used for
    // a failed login.
    if (username != null && password != null) {
      final UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(username, password);
      try {
        // Throws AuthenticationException on bad credentials, which the catch below turns into the
        // platform's invalid-credentials error.
        final Authentication returnedToken = authManager.authenticate(token);
        // Must run before setAuthenticationToken: sendToTopic swaps the thread's context to each
        // old session's authentication, and the next call puts the new token back and saves it.
        invalidatePreviousSession(returnedToken);
        setAuthenticationToken(returnedToken);
        final ObjectNode objectIn = (ObjectNode) dataIn;
        final DomainService service = domainServiceFactory.get("users");
        // The new session record takes the servlet session id as its _id, and onAfterDelete later
        // uses that id to find the HttpSession to end.
        objectIn.put("_id", RequestContextHolder.currentRequestAttributes().getSessionId());
        // The password is dropped from the body before it is returned, so it is not kept with the
        // created record.
        userNode.remove("password");
        Filter filter = new Filter();
        // Wrapping the name in a TextNode and calling toString yields a quoted, escaped JSON
        // string, so a name containing quotes still gives a valid query.
        filter.setQuery("{username :" + new TextNode(returnedToken.getName()).toString() + "}");
        Page<JsonNode> users = service.getPage(null, filter);
        ObjectNode usr = null;
        // Takes the first match only; a successful login with no users record means the account
        // came from the authentication provider alone.
        if (users != null && users.getNumberOfElements() > 0) {
          usr = (ObjectNode) users.getContent().get(0);
        }
        else {
          // Registers the user as an "External" provider record so that roles and permissions can
          // be attached to a local id.
          ObjectNode extUser = JsonUtil.createObjectNode();
          extUser.set("username", new TextNode(username));
          extUser.set("programmaticName", new TextNode(username));
          extUser.set("providerType", new TextNode("External"));
          extUser.set("temporaryPassword", BooleanNode.FALSE);
          extUser.set("password", new TextNode("Random12@34"));
          usr = (ObjectNode) service.create(extUser);
        }
        // Replaces the incoming user fields in place; since userNode is a child of dataIn, the
        // returned body carries the enriched user.
        enhanceUserNode(userNode, usr);

        return dataIn;
      }
      catch (AuthenticationException e) {
        LOGGER.warn("Authentication Failed", e);
        throw new MtpCoreRuntimeException(e, MtpCoreError.SECURITY_INVALID_CREDENTIALS);
      }
    }

    LOGGER.warn(INVALID_CREDENTIALS_MSG);
    throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
  }

  /**
   * Clears the incoming node and copies only _id, username, _tenant and temporaryPassword from the
   * stored user. It then adds roles and permissions as arrays of programmatic names, both looked
   * up by that _id.
   */
  private void enhanceUserNode(final ObjectNode incomingUserNode, final ObjectNode foundUserNode) {
    incomingUserNode.removeAll();
    incomingUserNode.set("_id", foundUserNode.get("_id"));
    incomingUserNode.set("username", foundUserNode.get("username"));
    incomingUserNode.set("_tenant", foundUserNode.get("_tenant"));
    incomingUserNode.set("temporaryPassword", foundUserNode.get("temporaryPassword"));

    final String userNodeId = incomingUserNode.path("_id").asText();
    ArrayNode rolesNode = incomingUserNode.putArray("roles");
    Iterable<JsonNode> userRoles = userDetailsAccessor.getUserRoles(userNodeId);
    userRoles.forEach(jsonNode -> {
      rolesNode.add(jsonNode.get("programmaticName").asText());
    });

    ArrayNode permissionsNode = incomingUserNode.putArray("permissions");
    Iterable<JsonNode> userPermissions = null;
    // Holders of the administrator role get every permission defined, not only the ones assigned
    // to them.
    if (containsRole(rolesNode, "trellis.administrator")) {
      userPermissions = userDetailsAccessor.getAllPermissions();
    }
    else {
      userPermissions = userDetailsAccessor.getUserPermissions(userNodeId);
    }
    // Each element must carry a programmaticName field; only that text is kept.
    userPermissions.forEach(jsonNode -> {
      permissionsNode.add(jsonNode.get("programmaticName").asText());
    });
  }

  /**
   * Compares each element's text exactly with the given role name and stops at the first match; an
   * empty array gives false.
   */
  private boolean containsRole(final ArrayNode rolesNode, final String defaultPlatformRole) {
    boolean contains = false;
    Iterator it = rolesNode.elements();
    while (it.hasNext()) {
      // The cast holds because enhanceUserNode filled the array with string values.
      if (((TextNode) it.next()).asText().equals(defaultPlatformRole)) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  @Override
  public JsonNode onAfterDelete(final JsonNode dataIn) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Removing Authentication Token From Security Context");
    }

    try {
      // path avoids a null when _id is absent, giving an empty id that matches no held session.
      String sessionId = dataIn.path("_id").asText();
      // Only sessions known to this node's holder are invalidated here.
      httpSessionHolder.getSession(sessionId).ifPresent(HttpSession::invalidate);
      // A clustered session ends in the cluster's session map, whichever node holds it.
      HazelcastWebFilter webFilter = clusteredSessionProvider.getWebFilter();
      if (webFilter != null) {
        webFilter.getClusteredSessionService().deleteSession(sessionId, true);
      }
    }
    catch (IllegalStateException e) {
      // HttpSession.invalidate throws IllegalStateException on a session already invalidated, so a
      // repeated logout is logged at debug level and the delete still succeeds.
      LOGGER.debug("Session already invalidated", e);
    }

    return dataIn;
  }

  private void setAuthenticationToken(final Authentication token) {
    // Saving through the repository stores the context in the current request's HttpSession, so
    // later requests in this session are authenticated.
    final HttpSessionSecurityContextRepository repo = new HttpSessionSecurityContextRepository();
    final SecurityContext ctx = SecurityContextHolder.getContext();
    ctx.setAuthentication(token);
    repo.saveContext(ctx,
        ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest(),
        ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse());
  }

  @Override
  public JsonNode onAfterCreate(final JsonNode dataIn) {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

    // Assumes the authentication details are a Map carrying the session id under "sessionId", the
    // same shape invalidateSession reads.
    Map details = (Map) authentication.getDetails();
    String sessionId = (String) details.get("sessionId");

    // Put authentication in session in order to fetch them with sessionId
    httpSessionHolder.getSession(sessionId).ifPresent(
        httpSession -> httpSession.setAttribute("authentication", authentication));

    // Returns the body unchanged; only the HttpSession attribute is added.
    return dataIn;
  }

  private void invalidatePreviousSession(final Authentication currentUserLegalToken) {

    // Skipped entirely when the setting is absent or false, so by default a user may hold several
    // sessions.
    if (shouldInvalidatePreviousSession()) {
      invalidateSession(currentUserLegalToken);
    }
  }

  private boolean shouldInvalidatePreviousSession() {
    final JsonNode invalidateRegistry = registryService.getGlobalSetting(INVALIDATE_PREVIOUS_SESSION);

    if (null != invalidateRegistry) {
      // asBoolean on a missing or non-boolean entryValue yields false, so, for example, an entry
      // with no entryValue leaves enforcement off.
      return invalidateRegistry.path("entryValue").asBoolean();
    }

    return false;
  }

  /**
   * Loads every session record and deletes each one belonging to the same username except the one
   * just created. For example, user "ann" with sessions A and B logging in as C sees A and B
   * notified and deleted.
   */
  private void invalidateSession(final Authentication currentUserLegalToken) {
    String currentSessionId = (String) ((Map) currentUserLegalToken.getDetails()).get("sessionId");
    String username = ((User) currentUserLegalToken.getPrincipal()).getUsername();
    ArrayNode sessions = DatabaseUtility.getAllEntitiesInService(new Filter(), "sessions", domainServiceFactory);

    if (sessions.size() > 0) {
      for (final JsonNode sessionNode : sessions) {
        String previousSessionId = sessionNode.path("_id").asText();
        String otherUsername = sessionNode.path("user").path("username").asText();
        // Excluding currentSessionId keeps the login from deleting its own new session.
        if (otherUsername.equals(username) && !previousSessionId.equals(currentSessionId)) {
          // Notifies before the delete, while the old HttpSession and its stored authentication
          // can still be found.
          sendToTopic(username, previousSessionId);
          domainServiceFactory.get("sessions").delete(previousSessionId);
        }
      }
    }
  }

  private void sendToTopic(final String username, final String sessionId) {
    // Only a session held on this node has its authentication available, so sessions held
    // elsewhere are deleted without a message.
    HttpSession httpSession = httpSessionHolder.getSession(sessionId).orElse(null);
    Authentication previousAuthentication = null;
    if (httpSession != null) {
      // Set authentication from previous session in order to send the message with previous user context
      previousAuthentication = (Authentication) httpSession.getAttribute("authentication");
      // The message is published under the old session's user context; invalidateSession's caller
      // restores the new token afterwards.
      SecurityContextHolder.getContext().setAuthentication(previousAuthentication);

      final ObjectNode topicMessage = JsonUtil.createObjectNode();
      topicMessage.put("username", username);
      topicMessage.put("sessionId", sessionId);
      topicMessage.put(OPERATION_TYPE, "SessionOverLimit");
      topicPublisher.publish(topicMessage);
    }
  }
}

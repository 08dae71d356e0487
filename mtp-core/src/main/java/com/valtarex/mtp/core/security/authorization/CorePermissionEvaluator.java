/*
 * Decides whether the current caller may perform the action a Permission describes by its path,
 * action and programmatic name. The validatePermissions methods let requests that match a
 * registered public API through, resolve the tenancy user from the security context, apply the
 * temporary-password rule and then check granted authorities through hasPermission, throwing a
 * forbidden error when that check fails. For the sessions and users paths an ownership predicate
 * on the target id is tried first, so callers can reach their own record without holding the
 * authority. Request and principal come from thread-bound holders, not from arguments.
 */
package com.valtarex.mtp.core.security.authorization;

import com.valtarex.mtp.commons.request.RequestContext;
import com.valtarex.mtp.core.config.PublicAPI;
import com.valtarex.mtp.core.config.PublicAPIRegistry;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.security.TenancyAuthenticationToken;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

@Component
public class CorePermissionEvaluator implements PermissionEvaluator {

	@Autowired
	private UserDetailsAccessor userDetailsAccessor;

	@Autowired
	private Environment environment;

	@Autowired
	private DomainServiceFactoryInternal domainServiceFactory;

	@Autowired
	private PublicAPIRegistry publicAPIsCollector;
	
	private AntPathMatcher antPathMatcher = new AntPathMatcher();

	/**
	 * Keys are permission paths. A predicate returning true lets the call through, and a path
	 * listed here skips the temporary-password rule.
	 */
	private final Map<String, BiPredicate<Permission, String>> specialPaths = ImmutableMap
			.<String, BiPredicate<Permission, String>>builder()
			.put("sessions", sameUserAsInSessionAPIPredicate())
			.put("users", sameUserAsInUserAPIPredicate())
			.build();
	

	/**
	 * Passes when the session document loaded by id belongs to the caller. A document with
	 * user.username must match the principal's username, ignoring case, and one without it is tied
	 * to the current HTTP session instead. A null id, no service for the path, no document or no
	 * current request gives false.
	 */
	private BiPredicate<Permission, String> sameUserAsInSessionAPIPredicate() {
		return (permission, id) -> {
			if (id != null) {
				Optional<JsonNode> optionalSession = Optional
						.ofNullable(domainServiceFactory.getInternal(permission.getPath()))
						.map(service -> service.getById(id, null));

				if (optionalSession.isPresent()) {
					JsonNode session = optionalSession.get();

					final HttpServletRequest httpServletRequest = RequestContext
							.getServletRequest(false);

					//Check for authentication token session with username
					if (session.path("user").has("username")) {
						Optional<String> optionalUsername = getSecurityContextPrincipalUsername();
						return optionalUsername.isPresent() && Optional
								.ofNullable(session.get("user"))
								.map(user -> user.get("username"))
								.map(node -> node.asText())
								.filter(username -> username.equalsIgnoreCase(optionalUsername.get()))
								.isPresent();

					//Check for http session
					} else if (httpServletRequest != null) {
						// getSession(false) creates no session, so a request without one fails
						// this check.
						Optional<String> httpSessionIdOptional = Optional
								.ofNullable(httpServletRequest.getSession(false))
								.map(httpSession -> httpSession.getId());
						// The stored _id only has to be present; the value compared with the HTTP
						// session id is the requested id.
						return httpSessionIdOptional.isPresent() && Optional
								.ofNullable(session.get("_id"))
								.map(node -> node.asText())
								.filter(sessionId -> id.equals(httpSessionIdOptional.get()))
								.isPresent();
					}
				}
			}
			return false;
		};
	}

	/**
	 * Passes when the user record addressed by id has the principal's username, ignoring case. Any
	 * exception while loading the record becomes false, which leaves the authority check to
	 * decide.
	 */
	private BiPredicate<Permission, String> sameUserAsInUserAPIPredicate() {
		return (permission, id) -> {
			Optional<String> optional = getSecurityContextPrincipalUsername();
			if (id != null && optional.isPresent()) {
				String principalUsername = optional.get();
				try {
					return Optional
							.ofNullable(domainServiceFactory.getInternal(permission.getPath()))
							.map(service -> service.getById(id, null))
							.map(user -> user.get("username"))
							.map(node -> node.asText())
							.filter(username -> username.equalsIgnoreCase(principalUsername))
							.isPresent();
				} catch (Exception e) {
					return false;
				}
			}
			return false;
		};
	}

	private Optional<String> getSecurityContextPrincipalUsername() {
		return Optional.ofNullable(SecurityContextHolder.getContext())
				.map(context-> context.getAuthentication())
				.map(authentication -> authentication.getPrincipal())
				.filter(UserDetails.class::isInstance)
				.map(UserDetails.class::cast)
				.map(details -> details.getUsername());
	}


	/**
	 * A Permission is reduced to its programmatic name and any other object to its string form;
	 * the target object plays no part in the decision.
	 */
	@Override
	public boolean hasPermission(Authentication authentication, Object targetDomainObject,
			Object permission) {

		if (authentication == null) {
			return false;
		}

		//If the user is an admin, allow through any checks no matter what
		Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
		if (authorities.contains(new SimpleGrantedAuthority("trellis.administrator"))) {
			return true;
		}

		String permissionStatement;
		if (permission instanceof Permission) {
			permissionStatement = ((Permission)permission).getProgrammaticName();
		} else {
			permissionStatement = permission.toString();
		}

		// A prefix match is enough: an authority "orders.read.all" satisfies the statement
		// "orders.read".
		for (GrantedAuthority authority : authorities) {
			if (authority.getAuthority().startsWith(permissionStatement)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean hasPermission(Authentication authentication, Serializable targetId,
			String targetType, Object permission) {
		return false;
	}


	/**
	 * Throws unless the request is public, no tenancy user resolves, or hasPermission grants the
	 * permission. The temporary-password rule runs first and can throw its own error even when the
	 * authority is held.
	 */
	public void validatePermissions(Permission permission) {
		if (isPublicAPI()) {
			return;
		}
		JsonNode userNode = getAuthenticatedUser();
		validatePasswordChangeRequired(permission, userNode);

		if (userNode != null && !hasPermission(SecurityContextHolder.getContext().getAuthentication(), null, permission)) {
			throw new MtpCoreRuntimeException(MtpCoreError.HTTP_FORBIDDEN,
					"User does not have permission to perform selected action");
		}
	}

	/**
	 * For a path in specialPaths the predicate is tried with targetDomainId first, and the
	 * authority check runs only when it fails. Other paths follow the one-argument form.
	 */
	public void validatePermissions(Permission permission, String targetDomainId) {
		if (isPublicAPI()) {
			return;
		}
		if (specialPaths.containsKey(permission.getPath())) {
			if (!specialPaths.get(permission.getPath()).test(permission, targetDomainId)) {
				if (getAuthenticatedUser() != null && !hasPermission(SecurityContextHolder.getContext().getAuthentication(), null, permission)) {
					throw new MtpCoreRuntimeException(MtpCoreError.HTTP_FORBIDDEN,
							"User does not have permission to perform selected action");
				}
			}
		} else {
			JsonNode userNode = getAuthenticatedUser();
			validatePasswordChangeRequired(permission, userNode);
			if (userNode != null && !hasPermission(SecurityContextHolder.getContext().getAuthentication(), null, permission)) {
				throw new MtpCoreRuntimeException(MtpCoreError.HTTP_FORBIDDEN,
						"User does not have permission to perform selected action");
			}
		}
	}

	/**
	 * The query string is appended after "?" so that patterns see it too. An entry applies when it
	 * names no HTTP method or its method matches the request's. It then matches either by Ant
	 * pattern or by a regular expression that must cover the whole string. No current request or
	 * an empty URI counts as not public.
	 */
	private boolean isPublicAPI() {
		final HttpServletRequest httpServletRequest = RequestContext
				.getServletRequest(false);
		if (httpServletRequest != null && StringUtils.isNotEmpty(httpServletRequest.getRequestURI())) {
			StringBuilder builder = new StringBuilder(
					httpServletRequest.getRequestURI());
			if (StringUtils.isNotBlank(httpServletRequest.getQueryString())) {
				builder.append("?");
				builder.append(httpServletRequest.getQueryString());
			}
			String requestURI = builder.toString();
			String method = httpServletRequest.getMethod();

			//Determine if this is a public API
			return publicAPIsCollector.stream()
					.filter(api -> api.getHttpMethod() == null
							|| api.getHttpMethod().matches(method))
					.anyMatch(api -> (PublicAPI.MatchType.ANT.equals(api.getMatchType())
					&& antPathMatcher.match(api.getUri(), requestURI))
							|| (PublicAPI.MatchType.REGEX.equals(api.getMatchType())
							&& requestURI.matches(api.getUri())));
		}

		return false;
	}

	/**
	 * Any authentication other than a tenancy token gives null. For a token, the principal is cast
	 * to UserDetails and the user is found by username and tenant.
	 */
	private JsonNode getAuthenticatedUser() {
		JsonNode userNode = null;
		if (SecurityContextHolder.getContext().getAuthentication()
				instanceof TenancyAuthenticationToken) {
			TenancyAuthenticationToken authToken = (TenancyAuthenticationToken)SecurityContextHolder
					.getContext().getAuthentication();
			userNode = userDetailsAccessor
					.findUserByUsernameAndTenantId(
							((UserDetails)authToken.getPrincipal()).getUsername(),
							authToken.getTenant());
		}
		return userNode;
	}

	/**
	 * An active dev profile skips the rule. Otherwise findValue searches the whole user document
	 * for temporaryPassword, and a true value throws for every permission except the update action
	 * on users; a read on users, for example, throws.
	 */
	private void validatePasswordChangeRequired(Permission permission, JsonNode userNode) {

		if (Arrays.stream(environment.getActiveProfiles()).anyMatch(pr -> pr.equals("dev")))
			return;

		if (userNode != null) {
			JsonNode value = userNode.findValue("temporaryPassword");

			if (permission.getPath().equals("users")) {
				if (!permission.getAction().equals("update")) {
					// On the users path only "update" stays allowed while the password is temporary
					if (value != null && value.asBoolean()) {
						throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_PASSWORD_MUST_BE_CHANGED);
					}
				}
			} else {
				if (value != null && value.asBoolean()) {
					throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_PASSWORD_MUST_BE_CHANGED);
				}
			}
		}

	}

}

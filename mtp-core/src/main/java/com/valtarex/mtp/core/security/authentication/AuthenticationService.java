/*
 * Builds and inspects the Spring Security authentication held in SecurityContextHolder for
 * tenant-scoped users. The configureAuthentication overloads all end in the four-argument version,
 * which looks up the user and roles through UserDetailsAccessor, turns role names and role
 * permission keys into granted authorities, and stores a TenancyAuthenticationToken.
 * getExecutionContext does the reverse, reading principal, tenant and correlation id back out so
 * they can be serialised to JSON and later replayed through configureAuthentication(JsonNode).
 * runAsAdmin and isAdmin both treat "admin" in the top tenant as the administrator.
 */
package com.valtarex.mtp.core.security.authentication;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.model.usermanagement.ImpersonationUser;
import com.valtarex.mtp.core.module.tenant.TenantService;
import com.valtarex.mtp.core.security.TenancyAuthenticationToken;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Service
public class AuthenticationService {

    @Autowired
    private UserDetailsAccessor userDetailsAccessor;

    @Autowired
    private TenantService tenantService;

    /**
     * Method used for clearing the current Authentication object
     */
    public void clearAuthentication() {
        // Other calls in this class that read the context then see no token, so
        // getExecutionContext returns an empty context and isAdmin returns false.
        SecurityContextHolder.getContext().setAuthentication(null);
    }

    public void runAsAdmin() {
        // No password or correlation id is passed, so the token carries null for both; the "admin"
        // user must exist in the top tenant or the call throws invalid credentials.
        configureAuthentication("admin",null, tenantService.getTopTenant(), null);
    }

    public boolean isAdmin() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth instanceof TenancyAuthenticationToken) {
            TenancyAuthenticationToken token = (TenancyAuthenticationToken)auth;
            String tenant = token.getTenant();
            // Both the name and the tenant must match, so an "admin" user in any other tenant is
            // not treated as administrator.
            if ("admin".equals(auth.getName()) && tenant != null && tenant.equals(tenantService.getTopTenant())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a TenancyAuthenticationToken the returned context is a new, unfilled
     * ExecutionContext rather than null.
     */
    public ExecutionContext getExecutionContext() {
        ExecutionContext context = new ExecutionContext();
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        if (authentication instanceof TenancyAuthenticationToken) {
            TenancyAuthenticationToken tenantToken = (TenancyAuthenticationToken)authentication;
            context = new ExecutionContext();
            // The principal is cast to UserDetails, so a token whose principal is some other
            // non-null type would fail here.
            context.setPrincipal(tenantToken.getPrincipal() != null ? ((UserDetails)tenantToken.getPrincipal()).getUsername() : null);
            context.setCorrelationId(tenantToken.getCorrelationId());
            context.setTenantId(tenantToken.getTenant());
        }

        return context;
    }

    public JsonNode getExecutionContextNode() {
        // Gives the JSON form that configureAuthentication(JsonNode) accepts.
        return JsonUtil.toJsonNode(this.getExecutionContext());
    }

    public void configureAuthentication(ExecutionContext context) {
        // The password is always null here because ExecutionContext carries none.
        configureAuthentication(context.getPrincipal(), null, context.getTenantId(), context.getCorrelationId());
    }

    public void configureAuthentication(JsonNode contextNode) {
        try {
            configureAuthentication(JsonUtil.toValueType(contextNode, ExecutionContext.class));
        } catch (JsonProcessingException e) {
            // A node that cannot be mapped to ExecutionContext surfaces as a schema processing
            // error rather than a credentials error.
            throw new MtpCoreRuntimeException(e, MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }
    }

    /**
     * The password is only stored on the user and token; this method does not check it against
     * anything.
     */
    public void configureAuthentication(String username, String password, String tenantId, String correlationId) {
        // A blank username or tenant fails before any lookup, with the same error as an unknown
        // user.
        if (StringUtils.isBlank(username) || StringUtils.isBlank(tenantId)) {
            throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
        }

        JsonNode userNode = userDetailsAccessor.findUserByUsernameAndTenantId(username, tenantId);

        if (userNode == null) {
            throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
        }

        // The list keeps the order in which roles are returned and drops duplicates, so roles A,
        // A, B give [A, B].
        List<String> roles=new ArrayList<>();

        Iterable<JsonNode> userRoles=userDetailsAccessor.getUserRoles(username,tenantId);

        for (JsonNode role : userRoles) {
          if(!roles.contains(role.path("programmaticName").asText()))
              roles.add(role.path("programmaticName").asText());
        }

        // The authorities are role names first, then permission keys of those roles, in one
        // collection.
        Collection<GrantedAuthority> authorities= AuthorityUtils.createAuthorityList(roles.toArray(new String[0]));
        Collection<GrantedAuthority> permAuthorities= AuthorityUtils.createAuthorityList(userDetailsAccessor.getRolePermissionKeys(roles).toArray(new String[0]));
        authorities.addAll(permAuthorities);

        ImpersonationUser user = new ImpersonationUser(username, password, authorities);

        Authentication authentication = new TenancyAuthenticationToken(user, password, tenantId, correlationId, roles, authorities);
        // The token replaces any authentication already in the current security context.
        SecurityContextHolder.getContext().setAuthentication(authentication);
    }
}

/*
 * Reads the current user's name and tenant from Spring Security's SecurityContextHolder. Only
 * TenancyAuthenticationToken supplies a real user and tenant, and anonymous authentication maps to
 * a fixed name.
 */
package com.valtarex.mtp.core.security;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Provides {@link SecurityContextHolder} utility methods.
 */
public class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * Return the current user name.
     *
     * @return the current username
     */
    public static String getPrincipalUserName() {
        SecurityContext ctx = SecurityContextHolder.getContext();
        // Any other kind of authentication, or none at all, leaves the result as an empty string.
        String principal = "";
        if (ctx.getAuthentication() instanceof TenancyAuthenticationToken) {
            TenancyAuthenticationToken auth = (TenancyAuthenticationToken) ctx.getAuthentication();
            if (auth != null) {
                // The principal must be a UserDetails, or this cast fails.
                UserDetails user = (UserDetails) auth.getPrincipal();
                principal = user.getUsername();
            }
        } else if (ctx.getAuthentication() instanceof AnonymousAuthenticationToken) {
            // Anonymous sessions are reported with the fixed name "anonymous" rather than an empty
            // string.
            principal = "anonymous";
        }

        return principal;
    }

    /**
     * Get the tenantId from the Context
     *
     * @return tenantId
     */
    public static String getTenantIdFromContext() {
        SecurityContext ctx = SecurityContextHolder.getContext();
        // Stays null unless the authentication is a TenancyAuthenticationToken, so callers must
        // handle null.
        String tenantId = null;

        if (ctx.getAuthentication() instanceof TenancyAuthenticationToken) {
            TenancyAuthenticationToken auth = (TenancyAuthenticationToken) ctx.getAuthentication();

            if (auth != null) {
                tenantId = auth.getTenant();
            }
        }
        return tenantId;
    }
}

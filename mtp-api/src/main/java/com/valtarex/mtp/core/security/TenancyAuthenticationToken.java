package com.valtarex.mtp.core.security;

import com.valtarex.mtp.core.security.authorization.CgaFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * This class extends UsernamePasswordAuthentication Token from Spring. This
 * allows for the Tenant and any other multi-tenant needs at a later time.
 */
public class TenancyAuthenticationToken extends UsernamePasswordAuthenticationToken
{
    /**
     * Fixed here so the serialized form stays readable even when members change.
     */
    private static final long serialVersionUID = 7402959585239035673L;
    private String tenant = null;
    private String correlationId;
    private List<String> roles = new ArrayList<String>();
    /**
     * Starts as null, not empty like roles, so callers must handle null. It takes no part in
     * equals or hashCode.
     */
    private List<CgaFilter> activeFilters = null;

    /**
     * Creates an object instance
     * 
     * @param principal the principal for this authentication
     * @param credentials the principal credentials
     */
    public TenancyAuthenticationToken(Object principal, Object credentials)
    {
        super(principal, credentials);
    }

    /**
     * Creates an object instance
     * 
     * @param principal the principal for this authentication
     * @param credentials the principal credentials
     * @param authorities the authorities granted to the principal
     */
    public TenancyAuthenticationToken(Object principal, Object credentials, Collection<? extends GrantedAuthority> authorities)
    {
        // Spring's three-argument constructor marks the token as authenticated.
        super(principal, credentials, authorities);
    }

    /**
     * Creates an object instance 
     * 
     * @param username the principal for this authentication
     * @param password the principal credentials
     * @param tenant the tenant for this authentication
     */
    public TenancyAuthenticationToken(String username, String password, String tenant)
    {
        // Spring's two-argument constructor leaves the token unauthenticated. Only the tenant is
        // added on top.
        super(username, password);
        this.setTenant(tenant);
    }

    /**
     * Creates an object instance
     * 
     * @param principal the principal for this authentication
     * @param credentials the principal credentials
     * @param tenant the tenant for this authentication
     * @param correlationId the session correlationId
     * @param roles the roles for this authentication
     * @param authorities the authorities granted to the principal
     **/
    public TenancyAuthenticationToken(Object principal, Object credentials, String tenant, 
    								  String correlationId, List<String> roles, 
    								  Collection<? extends GrantedAuthority> authorities)
    {
        // Authenticated, because authorities are given.
        super(principal, credentials, authorities);

        this.setTenant(tenant);
        this.setCorrelationId(correlationId);
        // Keeps the caller's list reference as is. Passing null replaces the default empty list
        // with null.
        this.setRoles(roles);
    }

    public String getTenant()
    {
        return tenant;
    }

    public void setTenant(String tenant)
    {
        this.tenant = tenant;
    }

    public List<CgaFilter> getActiveFilters()
    {
        return activeFilters;
    }

    public void setActiveFilters(List<CgaFilter> activeFilters)
    {
        this.activeFilters = activeFilters;
    }
    
    public String getCorrelationId()
    {
        return correlationId;
    }

    public void setCorrelationId(String correlationId)
    {
        this.correlationId = correlationId;
    }

    public List<String> getRoles()
    {
        return roles;
    }

    public void setRoles(List<String> roles)
    {
        this.roles = roles;
    }

    /**
     * Only tenant, correlationId and roles feed the hash. This stays consistent with equals, which
     * requires these three to match as well.
     */
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder().
                append(tenant).
                append(correlationId).
                append(roles).toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;

        // The inherited token state is compared first, then the fields of this class.
        if (super.equals(obj) == false || !(obj instanceof TenancyAuthenticationToken))
        {
            return false;
        }

        TenancyAuthenticationToken tobj = (TenancyAuthenticationToken) obj;

        // Objects.equals lets two null values count as equal. activeFilters is not compared.
        if (Objects.equals(tenant, tobj.getTenant())
                && Objects.equals(correlationId, tobj.getCorrelationId())
                && Objects.equals(roles, tobj.getRoles()))
        {
            retVal = true;
        }

        return retVal;
    }
}

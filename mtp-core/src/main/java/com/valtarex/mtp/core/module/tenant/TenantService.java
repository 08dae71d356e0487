/*
 * Finds the top tenant and tenant ids by name, and scopes filters to a tenant.
 */
package com.valtarex.mtp.core.module.tenant;

import com.valtarex.mtp.core.generic.data.repository.Filter;

public interface TenantService {
    public String getTopTenant();

    public String getTenantId(String tenantName);

    public Filter addTenantFilter(Filter filter);
}

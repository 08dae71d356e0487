/*
 * Answers tenant lookups through the internal tenants domain service and scopes repository filters
 * to the caller's tenant taken from the security context. getTopTenant and getTenantId each run a
 * one-page query and return an _id only when exactly one tenant matches, otherwise null.
 * addTenantFilter rewrites the given filter in place, either replacing an absent query with a
 * _tenant match or combining the existing query with that match under $and.
 */
package com.valtarex.mtp.core.module.tenant.support;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DefaultDomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.module.tenant.TenantConstants;
import com.valtarex.mtp.core.module.tenant.TenantService;
import com.valtarex.mtp.core.security.SecurityUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.util.JSON;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

@Component
public class TenantManagement implements TenantService {

    private static final Logger LOG = LoggerFactory.getLogger(TenantManagement.class);

    @Autowired
    private DomainServiceFactoryInternal domainServiceFactory;

    private static final String AND_QUERY_BEGIN = "{ $and:[";
    private static final String AND_QUERY_END = "]}";
    private static final String TENANT_QUERY_BEGIN = "{_tenant:'";
    private static final String TENANT_QUERY_END = "'}";

    @Override
    public String getTopTenant() {
        LOG.debug("TenantManagement.getTopTenant called.");
        String tenantId = null;

        DomainService service = domainServiceFactory.getInternal(TenantConstants.TENANT_PATH);

        Filter filter = new Filter();
        filter.setQuery("{" + TenantConstants.TENANT_PARENT_ID +" :\"" + TenantConstants.TENANT_TOP + "\"}");

        // getTotalElements counts all matches, not just the page of three, so two or more
        // top-level tenants yield null just as none does.
        Page<JsonNode> tenants = ((DefaultDomainService) service).getPage(new PageRequest(0, 3), filter, true);
        if (tenants.getTotalElements() == 1L) {
            // set tenant id
            tenantId = tenants.getContent().get(0).get("_id").asText();
        }
        return tenantId;
    }

    @Override
    public String getTenantId(String tenantName) {
        LOG.debug("TenantManagement.getTenantId called.");
        String tenantId = null;

        DomainService service = domainServiceFactory.getInternal(TenantConstants.TENANT_PATH);

        Filter filter = new Filter();
        // The name is escaped so quotes or backslashes in it stay inside the double-quoted
        // literal.
        filter.setQuery("{" + TenantConstants.TENANT_NAME +" :\"" + escapeQueryValue(tenantName) + "\"}");

        Page<JsonNode> tenants = ((DefaultDomainService) service).getPage(new PageRequest(0, 3), filter, true);

        if (tenants.getTotalElements() == 1L) {
            tenantId = tenants.getContent().get(0).get("_id").asText();
        }

        return tenantId;
    }

    @Override
    public Filter addTenantFilter(Filter filter) {

        String tenantId = SecurityUtils.getTenantIdFromContext();

        String query = filter.getQuery();
        if (query == null) {
            // A filter with no query becomes a plain match on the caller's tenant, such as
            // {_tenant:'t1'}.
            String tenantQuery = TENANT_QUERY_BEGIN.concat(tenantId).concat(TENANT_QUERY_END);

            filter.setQuery(tenantQuery);
        } else {

            // The existing query is parsed and serialized again so it enters the $and as one
            // object: {a:1} with tenant t1 becomes { $and:[<serialized {a:1}>,{_tenant:'t1'}]},
            // and a malformed query throws the parser's exception here.
            String tenantQuery = new StringBuilder().append(AND_QUERY_BEGIN).append(JSON.serialize(JSON.parse(filter.getQuery()))).append(",").append(TENANT_QUERY_BEGIN).append(tenantId)
                    .append(TENANT_QUERY_END).append(AND_QUERY_END).toString();

            filter.setQuery(tenantQuery);
        }

        return filter;
    }

    // Escapes a value placed inside a double-quoted query string literal
    private static String escapeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so a"b becomes a\"b, while escaping
        // quotes first would turn it into a\\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}

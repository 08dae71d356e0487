package com.valtarex.mtp.core.security.authentication;

import java.io.Serializable;

/**
 * Who runs the work, for which tenant and under which correlation id; stored with jobs and
 * listeners so the authentication can be restored later.
 */
public class ExecutionContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private String principal;
    private String tenantId;
    private String correlationId;

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }
}

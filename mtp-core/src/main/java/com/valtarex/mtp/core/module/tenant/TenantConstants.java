/*
 * Holds shared tenant keys: repository paths, the tenant name and parent id fields, the top-level
 * keyword and the per-document tenant field; the class cannot be instantiated.
 */
package com.valtarex.mtp.core.module.tenant;

public class TenantConstants {

    public static final String TENANT_PATH = "tenants";
    public static final String TENANT_MEMBERSHIP_PATH = "tenantmemberships";
    public static final String TENANT_NAME = "tenantName";
    public static final String TENANT_TOP = "top";
    public static final String TENANT_PARENT_ID = "parentId";
    public static final String TENANT = "_tenant";
    
    private TenantConstants() {}
    
}

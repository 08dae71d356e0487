/*
 * Holds string constants for the Tenant entity name and its five property names. The tenant's name
 * key is "tenantName", not "name" as in several other holders.
 */
package com.valtarex.mtp.model;

public abstract class TenantProperties
{
  public static final String ENTITY_NAME = "Tenant";

  public static final String TENANT_NAME = "tenantName";

  public static final String DESCRIPTION = "description";

  public static final String DESCENDANT_ACCESS = "descendantAccess";

  public static final String CONTACT = "contact";

  public static final String PARENT_ID = "parentId";

  protected TenantProperties()
  {
  }
}

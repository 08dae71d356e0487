/*
 * Holds string constants for the UserExt entity name and its nine property names, which cover
 * credentials, roles, permissions, category, provider type and contact information.
 */
package com.valtarex.mtp.model;

public abstract class UserExtProperties
{
  public static final String ENTITY_NAME = "UserExt";

  public static final String USERNAME = "username";

  /**
   * PASSWORD and TEMPORARY_PASSWORD are separate keys, "password" and "temporaryPassword".
   */
  public static final String PASSWORD = "password";

  public static final String PROGRAMMATIC_NAME = "programmaticName";

  public static final String ROLES = "roles";

  public static final String PERMISSIONS = "permissions";

  public static final String CATEGORY = "category";

  public static final String TEMPORARY_PASSWORD = "temporaryPassword";

  public static final String PROVIDER_TYPE = "providerType";

  public static final String CONTACT_INFORMATION = "contactInformation";

  protected UserExtProperties()
  {
  }
}

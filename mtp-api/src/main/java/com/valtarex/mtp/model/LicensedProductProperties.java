/*
 * Holds string constants for the LicensedProduct entity name and its property names, so other code
 * can refer to these names without repeating the literals. Each value is its constant's name
 * written in camel case.
 */
package com.valtarex.mtp.model;

public abstract class LicensedProductProperties
{
  /**
   * This is a compile-time constant, so its value is copied into every class that reads it.
   * Changing the string needs those classes recompiled.
   */
  public static final String ENTITY_NAME = "LicensedProduct";

  public static final String ACTIVATION_ID = "activationId";

  public static final String LICENSE_COUNT = "licenseCount";

  public static final String PRODUCT_NAME = "productName";

  public static final String PRODUCT_VERSION = "productVersion";

  public static final String ENTITLEMENT_ID = "entitlementId";

  public static final String VALID = "valid";

  public static final String VALID_FROM_TIMESTAMP = "validFromTimestamp";

  public static final String VALID_TO_TIMESTAMP = "validToTimestamp";

  public static final String AVAILABLE_COUNT = "availableCount";

  /**
   * The constructor is protected and the class is abstract, so an instance can only be created
   * through a subclass.
   */
  protected LicensedProductProperties()
  {
  }
}

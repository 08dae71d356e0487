/*
 * Holds string constants for the Registry entity name and its seven property names. TYPE ("type")
 * and ENTRY_TYPE ("entryType") are distinct keys.
 */
package com.valtarex.mtp.model;

public abstract class RegistryProperties
{
  public static final String ENTITY_NAME = "Registry";

  public static final String KEY = "key";

  public static final String TYPE = "type";

  public static final String CATEGORY = "category";

  public static final String INSTANCE_ID = "instanceId";

  public static final String ENCRYPTED = "encrypted";

  public static final String ENTRY_VALUE = "entryValue";

  public static final String ENTRY_TYPE = "entryType";

  protected RegistryProperties()
  {
  }
}

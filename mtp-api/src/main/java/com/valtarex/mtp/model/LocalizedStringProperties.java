/*
 * Holds string constants for the LocalizedString entity name and its key and message property
 * names.
 */
package com.valtarex.mtp.model;

public abstract class LocalizedStringProperties
{
  public static final String ENTITY_NAME = "LocalizedString";

  public static final String KEY = "key";

  public static final String MESSAGE = "message";

  protected LocalizedStringProperties()
  {
  }
}

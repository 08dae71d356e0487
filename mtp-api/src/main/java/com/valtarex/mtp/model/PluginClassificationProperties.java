/*
 * Holds string constants for the PluginClassification entity name and its nine property names,
 * from classificationName through staticResourceMappings. It holds only the names of the allow and
 * delete properties, not any default values.
 */
package com.valtarex.mtp.model;

public abstract class PluginClassificationProperties
{
  public static final String ENTITY_NAME = "PluginClassification";

  public static final String CLASSIFICATION_NAME = "classificationName";

  public static final String CLASSIFICATION_PROPERTIES_SCHEMA_ID = "classificationPropertiesSchemaId";

  public static final String DELETE_AFTER_ADD = "deleteAfterAdd";

  public static final String DELETE_ZIP_AFTER_ADD = "deleteZipAfterAdd";

  public static final String ALLOW_DISABLE = "allowDisable";

  public static final String ALLOW_DELETE = "allowDelete";

  public static final String ALLOW_STOP = "allowStop";

  public static final String ALLOW_MULTIPLE_PLUGINS = "allowMultiplePlugins";

  public static final String STATIC_RESOURCE_MAPPINGS = "staticResourceMappings";

  /**
   * The constructor is protected and the class is abstract, so no instance is created except
   * through a subclass.
   */
  protected PluginClassificationProperties()
  {
  }
}

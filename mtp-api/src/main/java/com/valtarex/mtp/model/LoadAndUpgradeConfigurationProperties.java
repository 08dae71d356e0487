/*
 * Holds string constants for the LoadAndUpgradeConfiguration entity name and four of its property
 * names. Two static nested holders, UpgradeProperties and ModificationProperties, carry further
 * property names. Because the nested classes are static, their constants are reached as
 * LoadAndUpgradeConfigurationProperties.UpgradeProperties.VERSION and so on, with no outer
 * instance.
 */
package com.valtarex.mtp.model;

public abstract class LoadAndUpgradeConfigurationProperties
{
  public static final String ENTITY_NAME = "LoadAndUpgradeConfiguration";

  public static final String INIT_DATA_LOADER_LOCATION = "initDataLoaderLocation";

  public static final String MINIMUM_SUPPORTED_VERSION = "minimumSupportedVersion";

  public static final String OWNER = "owner";

  public static final String UPGRADE_PATH = "upgradePath";

  protected LoadAndUpgradeConfigurationProperties()
  {
  }

  /**
   * ENTITY_NAME and OWNER belong to the outer class and are not members of this nested class, so a
   * caller must name the outer class to reach them.
   */
  public static abstract class UpgradeProperties
  {
    public static final String VERSION = "version";

    public static final String SCHEMAS_LOADER_LOCATION = "schemasLoaderLocation";

    public static final String PRE_SCHEMA_SWAP_MODIFICATIONS = "preSchemaSwapModifications";

    public static final String POST_SCHEMA_SWAP_MODIFICATIONS = "postSchemaSwapModifications";

    protected UpgradeProperties()
    {
    }
  }

  /**
   * This holder is separate from UpgradeProperties, so a name defined here, such as DESCRIPTION,
   * cannot be reached through the other nested class.
   */
  public static abstract class ModificationProperties
  {
    public static final String MODIFICATION_TYPE = "modificationType";

    public static final String DESCRIPTION = "description";

    public static final String HANDLER = "handler";

    public static final String DB_SCRIPT_LOCATION = "dbScriptLocation";

    public static final String DATA_LOADER_LOCATION = "dataLoaderLocation";

    protected ModificationProperties()
    {
    }
  }
}

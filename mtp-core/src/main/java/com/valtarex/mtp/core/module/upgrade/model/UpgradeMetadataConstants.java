/*
 * Holds string keys for upgrade metadata; most equal the JSON property names declared on
 * UpgradeMetadataDefinition, so they line up with that class's serialized form.
 */
package com.valtarex.mtp.core.module.upgrade.model;

/**
 * Constants for upgrade metadata.
 */
public class UpgradeMetadataConstants {

    public static final String PREVIOUS_VERSION = "previousVersion";

    public static final String NEW_VERSION = "newVersion";

    /**
     * Unlike its neighbours, "version" matches no property of UpgradeMetadataDefinition.
     */
    public static final String VERSION = "version";

    public static final String CURRENT_VERSION = "currentVersion";

    public static final String PACKAGE_NAME = "packageName";

    public static final String PACKAGE_SIZE = "packageSize";

    public static final String PACKAGE_CONTENT_TYPE = "packageContentType";

    public static final String CHANGES_LOG = "changesLog";

    public static final String DISPLAY_NAME = "displayName";

    public static final String PACKAGE_IDENTIFIER = "packageIdentifier";

    public static final String PRODUCT_VERSION = "productVersion";

    public static final String PACKAGE_VERSION = "packageVersion";

    public static final String ALLOWED_DOWNGRADE = "allowedDowngrade";

    public static final String VENDOR = "vendor";

    public static final String DESCRIPTION = "description";

    /**
     * PATH and UPGRADE_LOCK_NAME name no metadata field, unlike the other keys.
     */
    public static final String PATH = "upgradepackages";

    public static final String UPGRADE_LOCK_NAME = "mtp.upgrade.lock";

    public static final String PLUGIN_ERROR_MESSAGES = "pluginErrorMessages";

    /**
     * pluginName, errorMessage and warningMessage match no property of UpgradeMetadataDefinition,
     * which holds plugin messages as untyped JsonNode values.
     */
    public static final String PLUGIN_NAME = "pluginName";

    public static final String ERROR_MESSAGE = "errorMessage";

    public static final String PLUGIN_WARNING_MESSAGES = "pluginWarningMessages";

    public static final String WARNING_MESSAGE = "warningMessage";

    /**
     * Matches the updatedPlugins property, also held as a JsonNode.
     */
    public static final String UPDATED_PLUGINS = "updatedPlugins";
}

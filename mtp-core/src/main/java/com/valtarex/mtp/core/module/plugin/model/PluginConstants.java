/*
 * Holds shared string constants for plugin handling: result codes for failed and successful plugin
 * actions, field names for plugin records, and names such as the descriptor file name. The private
 * constructor means the class is used only through its static fields.
 */
package com.valtarex.mtp.core.module.plugin.model;

public class PluginConstants {

	/**
	 * Failure codes do not all follow "failed" plus a verb; initialization and loading use
	 * "failedInitialization" and "failedLoading", so comparisons must use these exact strings.
	 */
	public static final String FAILED_DELETE_PLUGIN = "failedDelete";
	public static final String FAILED_ADD_PLUGIN = "failedAdd";
	public static final String FAILED_STOP_PLUGIN = "failedStop";
	public static final String FAILED_START_PLUGIN = "failedStart";
	public static final String FAILED_ENABLE_PLUGIN = "failedEnable";
	public static final String FAILED_INIT_PLUGIN = "failedInitialization";
	public static final String FAILED_LOAD_PLUGIN = "failedLoading";
	public static final String FAILED_DISABLE_PLUGIN = "failedDisable";
	public static final String FAILED_UPDATE_PLUGIN = "failedUpdate";

	/**
	 * Success codes share the "successful" prefix, and there is no success counterpart for
	 * initialization or loading.
	 */
	public static final String ADD_PLUGIN = "successfulAdd";
	public static final String UPDATE_PLUGIN = "successfulUpdate";
	public static final String DELETE_PLUGIN = "successfulDelete";
	public static final String STOP_PLUGIN = "successfulStop";
	public static final String START_PLUGIN = "successfulStart";
	public static final String ENABLE_PLUGIN = "successfulEnable";
	public static final String DISABLE_PLUGIN = "successfulDisable";

	public static final String PLUGIN_ACTION = "pluginAction";

	public static final String ADMINISTRATION_STATE = "administrationState";
	public static final String INSTALLATION_STATE = "installationState";
	/**
	 * Holds "classification", a different key from PluginClassification's "classificationName".
	 */
	public static final String CLASSIFICATION = "classification";
	public static final String INSTALLATION_ORIGINATOR = "installationOriginator";
	public static final String OPERATIONAL_STATE = "operationalState";

	/**
	 * The value "stopReason" is the same key OperationalState uses for its stop reason field.
	 */
	public static final String STOP_REASON = "stopReason";
	public static final String STOP_REASON_CODE = "reason";
	public static final String STOP_REASON_MESSAGE = "message";

	public static final String UPGRADE_INFO = "upgrade";
	/**
	 * Its value "state" equals the key OperationalState writes for its lifecycle state.
	 */
	public static final String UPGRADE_STATE = "state";
	public static final String UPGRADE_PREV_VER = "previousVersion";

	public static final String HANDLERS = "handlers";

	public static final String VERSION = "version";
	public static final String DEPENDENCIES = "dependencies";
	public static final String CONFIGURATION_CLASS = "configurationClass";
	public static final String PLATFORM_VERSION = "platformVersion";
	public static final String PLATFORM_PRODUCT = "platformProduct";
	public static final String NAME = "name";
	/**
	 * Holds the literal "_id", with the leading underscore as part of the field name.
	 */
	public static final String PLUGIN_ID_FIELD = "_id";

	public static final String LIBS = "libs";
	public static final String AUTOLOAD = "autoload";
	public static final String CLASSIFICATION_PROPS = "classificationProperties";
	public static final String AUTO_UPGRADE = "autoupgrade";

	public static final String COMMANDS = "commands";
	public static final String QUEUES = "queues";
	public static final String QUEUE_LISTENERS = "queueListeners";
	public static final String TOPICS = "topics";
	public static final String TOPIC_LISTENERS = "topicListeners";
	public static final String PATH = "plugins";

	public static final String DESCRIPTOR = "plugin.json";
	
	private PluginConstants() {
		// noop
	}
}

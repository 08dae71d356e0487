/*
 * Holds the JSON key names and fixed values used to read metadata definitions: model and service
 * configuration, repository settings, action handlers with their parameter and return schema ids,
 * command handlers and topics. All are compile-time constants, so callers inline the values and
 * must be recompiled when one changes.
 */
package com.valtarex.mtp.commons.schema;

public class MetadataDefinitionConstants {
	public static final String MD_PATH = "metadatadefinitions";
	public static final String MODEL_CONFIGURATION = "modelConfiguration";
	public static final String OWNER = "_owner";
	
	// Service configuration
    public static final String SERVICE_CONFIGURATION = "serviceConfiguration"; 
    public static final String REPOSITORY_CONFIGURATION = "repositoryConfiguration"; 
    public static final String IN_MEMORY = "inMemory"; 
	
    public static final String HANDLERS = "handlers";
	public static final String ACTIONS = "actions";
	public static final String ACTION_NAME = "name";
	public static final String ACTION_RETURN_PATH = "returnedResourcePath";
	public static final String ACTION_RETURN_TYPE_VOID = "void";
	public static final String ACTION_HANDLER = "onExecuteAction";
	public static final String ACTION_CUSTOM_HANDLER = "onExecuteCustomAction";
	public static final String ACTION_COLLECTION_HANDLER = "onExecuteCollectionAction";
	public static final String ACTION_CUSTOM_PARAM_SCHEMA = "parameterSchemaId";
	public static final String ACTION_CUSTOM_RETURN_SCHEMA = "returnSchemaId"; 
	
	public static final String COMMAND_HANDLER = "onExecuteCommand";

	// Service Topics
	public static final String SERVICE_TOPICS = "topics";
	
	/**
	 * Protected rather than private so SchemaConstants can extend this class and expose these keys
	 * through its own name.
	 */
	protected MetadataDefinitionConstants() { }
	
}

/*
 * Extends the metadata definition key set with the names used in schema documents and stored
 * instances: platform schema identifiers, inheritance and enhancement keys, relation and
 * projection settings, service and repository types, tenant fields, underscore-prefixed instance
 * bookkeeping properties and JSON Schema keywords. Because it inherits
 * MetadataDefinitionConstants, every key of both is reachable through SchemaConstants. Several
 * names carry the same string, such as the various "name" keys, so equal values are not distinct
 * markers.
 */
package com.valtarex.mtp.commons.schema;

public class SchemaConstants extends MetadataDefinitionConstants {
	/**
	 * A char, but each concatenation below starts with a String, so it is appended as '.' rather
	 * than its numeric code; the dotted results address nested keys such as
	 * serviceConfiguration.path.
	 */
	public static final char DOT = '.';	

	public static final String ARRAY_INDICATOR = "[]";
	
	public static final String PLATFORM_SCHEMA_NAME = "core-schema-v1";
	/**
	 * Schema identifier formed from a fixed base address plus PLATFORM_SCHEMA_NAME; the file-name
	 * constant below reuses the same name with a .json suffix.
	 */
	public static final String PLATFORM_SCHEMA = "http://valtarex.com/schemas/" + PLATFORM_SCHEMA_NAME;
	public static final String PLATFORM_SCHEMA_FILE_NAME = PLATFORM_SCHEMA_NAME + ".json";
	
	public static final String PLATFORM_BASE_EXT_NAME = "managed-element-schema-v1";
	public static final String PLATFORM_BASE_EXT_SCHEMA_FILE_NAME = PLATFORM_BASE_EXT_NAME + ".json";
	public static final String PLATFORM_BASE_EXTENSION_SCHEMA = "http://valtarex.com/schemas/" + PLATFORM_BASE_EXT_NAME;
	
	/**
	 * Like REFERENCE, this key starts with '$', which MetaDataDefinitionEncoder.encode turns into
	 * the fullwidth dollar, so a lookup with this value finds nothing in an encoded tree until it
	 * is decoded.
	 */
	public static final String SCHEMA = "$schema";

	public static final String PARENT = "parent";
	public static final String INCLUDES = "includes";
	public static final String ENHANCES = "enhances";
	public static final String ENHANCEMENT_POLICY = "enhancementPolicy";
	public static final String ENHANCEMENT_POLICY_ALLOWED = "allowed";
	public static final String ENHANCEMENT_POLICY_NOT_ALLOWED = "notAllowed";
	public static final String DEFINITION_TYPE = "definitionType";
	public static final String DEFINITION_TYPE_SERVICE = "service";
	public static final String DEFINITION_TYPE_MODEL = "model";
	
	public static final String RELATION_CONFIGURATION = "relationConfiguration";
	public static final String RELATIONSHIP_SOURCE_ID = "sourceId";
	public static final String RELATIONSHIP_TARGET_ID = "targetId";
	public static final String RELATIONSHIP_NAME = "name"; 

	public static final String PROJECTIONS = "projections";
	public static final String PROJECTIONS_PROPERTYNAMES = "propertynames";
	public static final String PROJECTIONS_NAME = "name";
	
	public static final String HANDLERS_DESCRIPTION = "description";
	public static final String HANDLERS_SEQUENCE = "sequence";
	public static final String HANDLERS_CODE = "code";
	public static final String HANDLERS_TYPE = "type";
	
	/**
	 * Redeclares the inherited key with the same value, hiding it; both must be changed together
	 * or SchemaConstants.SERVICE_CONFIGURATION and the parent's would diverge.
	 */
	public static final String SERVICE_CONFIGURATION = "serviceConfiguration";
	public static final String LISTENER_CONFIGURATION = "listenerConfiguration";
	public static final String LISTENER_IN_MEMORY_SERVICE_PATH = "inMemoryServicePath"; 
	public static final String HANDLER = "handler";
	public static final String TITLE = "title";
	public static final String VERSION = "version";
	public static final String COLLECTION = "collection";
	public static final String INDEXES = "indexes";
	public static final String INDEXES_KEYS = "keys";
	public static final String INDEXES_OPTIONS = "options";
	/**
	 * Evaluates to serviceConfiguration.path, the dotted location of PATH inside the service
	 * configuration.
	 */
	public static final String PATH_FULLPATH = SERVICE_CONFIGURATION + DOT + "path";
	public static final String PATH = "path";
	public static final String PATH_HIERARCHY = "_pathHierarchy";
	public static final String ID = "id";
	public static final String ID_FIELD = "_id";
	public static final String FILE_DATA_FIELD = "fileData";
	public static final String ID_PROPERTY = "idProperty";
	/**
	 * Matches the start of ID_FIELD, TENANT_FIELD, PATH_HIERARCHY, INSTANCE_TYPE, MERGE and every
	 * instance property below.
	 */
	public static final String INTERNAL_PROPERTY_PREFIX = "_";
	public static final String PROPERTIES = "properties";
	public static final String DEFINITIONS = "definitions";
	public static final String REQUIRED = "required";
	public static final String IS_ID = "isId";
	/**
	 * Evaluates to modelConfiguration.modelType, built from the inherited MODEL_CONFIGURATION.
	 */
	public static final String MODEL_TYPE_FULLPATH = MODEL_CONFIGURATION + DOT + "modelType";
	public static final String MODEL_TYPE = "modelType";
	public static final String SERVICE_TYPE = "serviceType";
	public static final String SERVICE_TYPE_SYNCHRONOUS = "synchronous";
	public static final String SERVICE_TYPE_ASYNCHRONOUS = "asynchronous";
	public static final String SERVICE_TYPE_CUSTOM = "custom";
	public static final String SERVICE_TYPE_LISTENER = "listener";
	public static final String REPOSITORY_TYPE = "repositoryType";
	public static final String REPOSITORY_TYPE_STORAGE = "storage";
	/**
	 * Same value as the inherited IN_MEMORY key.
	 */
	public static final String REPOSITORY_TYPE_IN_MEMORY = "inMemory";
	public static final String REPOSITORY_TYPE_ASYNCHRONOUS = "asynchronous";
	public static final String REPOSITORY_TYPE_MAP_LISTENER = "mapListener";
	public static final String REPOSITORY_NO_HIERARCHY_IDX = "noHierarchyIndex";
	public static final String SERVICE_EXPOSED = "serviceExposed";
	public static final String TENANT_AWARE = "tenantAware";
	public static final String TENANT_FIELD = "_tenant";
	public static final String TENANT_ACROSS_TENANTS = "AcrossTenants";
	public static final String INSTANCE_TYPE = "_type"; 
	/**
	 * Alias of TENANT_FIELD; both resolve to one key, _tenant.
	 */
	public static final String INSTANCE_TENANT = TENANT_FIELD; 
	public static final String TYPE = "type";
	public static final String REFERENCE = "$ref";
	public static final int MAX_REFERENCE_LEVELS = 5;
	
	// Instance properties
	public static final String MODEL_HIERARCHY = "_modelHierarchy";
	/**
	 * Same value as the inherited OWNER key.
	 */
	public static final String INSTANCE_OWNER = "_owner"; 
	public static final String INSTANCE_HIERARCHY = "_hierarchy";
	public static final String INSTANCE_DEPENDENCIES = "_dependencies";
	/**
	 * Evaluates to the JSON text {"_hierarchy":1}, a one-key document mapping the hierarchy field
	 * to 1, built by quoting INSTANCE_HIERARCHY.
	 */
	public static final String HIERARCHY_INDEX = "{\"" + INSTANCE_HIERARCHY + "\":1}";
	public static final String INSTANCE_CREATED_DATETIME = "_createdDateTime";
	public static final String INSTANCE_CREATED_BY= "_createdBy";
	public static final String INSTANCE_MODIFIED_DATETIME = "_modifiedDateTime";
	public static final String INSTANCE_MODIFIED_BY= "_modifiedBy";
	public static final String INSTANCE_TRANSIENT_PROPERTIES = "_transientProperties";
	public static final String INSTANCE_WRITE_ONLY_PROPERTIES = "_writeOnlyProperties";
	public static final String INSTANCE_FINAL_PROPERTIES = "_finalProperties";
	public static final String INSTANCE_CALCULATED_READ_PROPERTIES = "_calculatedReadProperties";
	public static final String INSTANCE_READONLY_PROPERTIES = "_readOnlyProperties";
	public static final String INSTANCE_ENCRYPTABLE_PROPERTIES = "_encryptableProperties";
	public static final String INSTANCE_DEFAULT_PROPERTIES = "_defaultProperties";
	
	// Relation properties
	public static final String MERGE = "_merge";
	public static final String SOURCE_NAME = "sourceName";
	public static final String SOURCE_PATH = "sourcePath";
	public static final String TARGET_NAME = "targetName";
	public static final String TARGET_PATH = "targetPath";
	/**
	 * Evaluates to serviceConfiguration.relationConfiguration.sourcePath; TARGET_PATH_FULLPATH
	 * follows the same three-part pattern with targetPath.
	 */
	public static final String SOURCE_PATH_FULLPATH = SERVICE_CONFIGURATION + DOT + RELATION_CONFIGURATION + DOT + SOURCE_PATH;
	public static final String TARGET_PATH_FULLPATH = SERVICE_CONFIGURATION + DOT + RELATION_CONFIGURATION + DOT + TARGET_PATH;
	
	// JSONSchema Properties
	public static final String ENUM_DESCRIPTIONS = "enumDescriptions";
	public static final String COPYRIGHT = "copyright";
	public static final String SPECIFICATION = "specification";
	/**
	 * Same value as TYPE and HANDLERS_TYPE; JSONSCHEMA_PROPERTIES likewise repeats PROPERTIES.
	 */
	public static final String JSON_PROPERTY_TYPE = "type";
	public static final String JSON_PROPERTY_ENUM = "enum";
	public static final String JSON_PROPERTY_TYPE_OBJECT = "object";
	public static final String JSONSCHEMA_PROPERTIES = "properties";
	    
    public static final String JSONSCHEMA_LEVEL = "level";
    public static final String JSONSCHEMA_WARNING = "warning";
    public static final String JSONSCHEMA_ADDITIONAL_PROPERTIES = "additionalProperties";
    public static final String JSONSCHEMA_DEFAULT = "default";
    public static final String JSONSCHEMA_ITEMS = "items";
    
    // Topics
    public static final String TOPIC_PUBLISH_ACTION = "publish";
    public static final String TOPIC_NAME = "name";
    public static final String TOPIC_OWNER = "owner";
	
	/**
	 * Private, so this class can be neither instantiated nor subclassed outside itself; its
	 * members are reached statically.
	 */
	private SchemaConstants() { }
	
}

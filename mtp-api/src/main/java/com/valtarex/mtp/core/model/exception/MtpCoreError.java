/*
 * Defines the fixed catalogue of core error conditions, each pairing a dotted string key with a
 * Spring HttpStatus. Every constant stores both values in fields that its constructor sets once
 * and that two getters read back. Two static lookups turn outside input back into a constant: one
 * scans the constants in declaration order and compares keys without regard to case, and the other
 * builds a key from a numeric status and hands it to the first. Both lookups return null rather
 * than throwing when nothing matches, so callers must check the result.
 */
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

/**
 * Two ways lead to a constant: the built-in Enum.valueOf matches the constant name exactly, while
 * valueOfProgrammaticErrorCode matches the key string. A key does not always repeat its constant's
 * group word, so a lookup must use the key as written. For example,
 * SERVICE_INVALID_RELATIONSHIP_PATH uses mtp.core.error.invalid.relationship.path.
 */
public enum MtpCoreError {

   /**
    * Each constant passes its key first and its status second. In this group, schema and
    * constraint failures give 400, the two availability states give 503, and the
    * method-not-allowed entry gives 500 rather than 405.
    */
   SYSTEM_SCHEMA_VALIDATION_ERROR("mtp.core.error.system.schema.validation.error", HttpStatus.BAD_REQUEST),
   SYSTEM_CONSTRAINT_VIOLATION("mtp.core.error.system.constraint.violation", HttpStatus.BAD_REQUEST),
   SYSTEM_INITIALIZING("mtp.core.error.system.initializing", HttpStatus.SERVICE_UNAVAILABLE),
   SYSTEM_UNAVAILABLE("mtp.core.error.system.unavailable", HttpStatus.SERVICE_UNAVAILABLE),
   SYSTEM_METHOD_NOT_ALLOWED("mtp.core.error.system.method.not.allowed", HttpStatus.INTERNAL_SERVER_ERROR),

   /**
    * Database entries split by status: the two timeouts and the generic error give 500, while
    * duplicate key and the three parse failures give 400.
    */
   DATABASE_TIMEOUT("mtp.core.error.database.timeout", HttpStatus.INTERNAL_SERVER_ERROR),
   DATABASE_ERROR("mtp.core.error.database.error", HttpStatus.INTERNAL_SERVER_ERROR),
   DATABASE_DUPLICATE_KEY("mtp.core.error.database.duplicate.key", HttpStatus.BAD_REQUEST),
   DATABASE_EXECUTION_TIMEOUT("mtp.core.error.database.execution.timeout", HttpStatus.INTERNAL_SERVER_ERROR),
   DATABASE_UNABLE_TO_PARSE_INDEX("mtp.core.error.database.cannot.parse.index", HttpStatus.BAD_REQUEST),
   DATABASE_UNABLE_TO_PARSE_QUERY("mtp.core.error.database.cannot.parse.query", HttpStatus.BAD_REQUEST),
   DATABASE_UNABLE_TO_PARSE_ENTITY("mtp.core.error.database.cannot.parse.entity", HttpStatus.BAD_REQUEST),

   /**
    * Security entries do not share one status: bad credentials, repeat signing and password
    * complexity give 400, a required password change gives 401, an expired reset link gives 404,
    * and missing privileges give 403.
    */
   SECURITY_INVALID_CREDENTIALS("mtp.core.error.security.invalid.credentials", HttpStatus.BAD_REQUEST),
   SECURITY_DISABLED_REPEAT_SIGNED("mtp.core.error.security.repeat.signed.disabled", HttpStatus.BAD_REQUEST),
   SECURITY_PASSWORD_MUST_BE_CHANGED("mtp.core.error.security.password.change", HttpStatus.UNAUTHORIZED),
   SECURITY_PASSWORD_RESET_LINK_EXPIRED("mtp.core.error.security.password.reset.link.expired", HttpStatus.NOT_FOUND),
   SECURITY_INVALID_PRIVILEGES("mtp.core.error.security.privileges", HttpStatus.FORBIDDEN),
   SECURITY_INVALID_PASSWORD_COMPLEXITY("mtp.core.error.security.invalid.password.complexity", HttpStatus.BAD_REQUEST),

   /**
    * Every service entry here gives 400 except SERVICE_ENTITY_NOT_FOUND, which gives 404. That
    * includes the definition-not-found and handler-not-found cases.
    */
   SERVICE_UNABLE_TO_CREATE_RELATIONSHIP("mtp.core.error.service.cannot.create.relationship", HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_UPDATE_RELATIONSHIP("mtp.core.error.service.cannot.update.relationship", HttpStatus.BAD_REQUEST),
   SERVICE_INVALID_RELATIONSHIP_PATH("mtp.core.error.invalid.relationship.path", HttpStatus.BAD_REQUEST),
   SERVICE_DEFINITION_NOT_FOUND("mtp.core.error.service.definition.not.found", HttpStatus.BAD_REQUEST),
   SERVICE_DEFINITION_NOT_FOUND_FOR_PATH("mtp.core.error.service.definition.not.found.for.path", HttpStatus.BAD_REQUEST),
   SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE("mtp.core.error.service.definition.not.found.for.model.type", HttpStatus.BAD_REQUEST),
   SERVICE_DEFINITION_CREATE_FAILED("mtp.core.error.service.definition.create.failed", HttpStatus.BAD_REQUEST),
   SERVICE_ENTITY_NOT_FOUND("mtp.core.error.service.entity.not.found", HttpStatus.NOT_FOUND),
   SERVICE_ACTION_NOT_FOUND("mtp.core.error.service.action.not.found", HttpStatus.BAD_REQUEST),
   SERVICE_ACTION_HANDLER_NOT_FOUND("mtp.core.error.service.actionhandler.not.found", HttpStatus.BAD_REQUEST),
   SERVICE_ACTION_HANDLER_COLLECTION_NOT_FOUND("mtp.core.error.service.actionhandler.collection.not.found", HttpStatus.BAD_REQUEST),
   SERVICE_HANDLER_BEAN_NOT_FOUND("mtp.core.error.service.handler.bean.not.found", HttpStatus.BAD_REQUEST),
   SERVICE_USER_NODE_MISSING("mtp.core.error.service.user.node.missing", HttpStatus.BAD_REQUEST),
   SERVICE_USER_PASSWORD_MISSING("mtp.core.error.service.user.password.missing", HttpStatus.BAD_REQUEST),
   SERVICE_USER_NAME_MISSING("mtp.core.error.service.user.name.missing", HttpStatus.BAD_REQUEST),
   SERVICE_TENANT_USERNAME_DUPLICATE("mtp.core.error.service.tenant.username.duplicate", HttpStatus.BAD_REQUEST),
   SERVICE_TENANT_PROGRAMMATIC_NAME_DUPLICATE("mtp.core.error.service.tenant.programmaticname.duplicate", HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_DELETE_PLATFORM_ROLE_USER("mtp.core.error.service.user.delete.lastplatformuser", HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_DELETE_PLATFORM_ROLE("mtp.core.error.service.delete.platformrole", HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_DELETE_BUILTIN_ROLE("mtp.core.error.service.delete.builtinrole", HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_UPDATE_BUILTIN_ROLE("mtp.core.error.service.update.builtinrole",HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_DELETE_BUILTIN_PERMISSION("mtp.core.error.service.delete.builtinpermission", HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_UPDATE_BUILTIN_PERMISSION("mtp.core.error.service.update.builtinpermission",HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_DELETE_BUILTIN_GROUP("mtp.core.error.service.delete.builtingroup", HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_UPDATE_BUILTIN_GROUP("mtp.core.error.service.update.builtingroup",HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_DELETE_PLATFORM_GROUP("mtp.core.error.service.delete.group", HttpStatus.BAD_REQUEST),
   SERVICE_UNABLE_TO_PROCESS_PROJECTIONS("mtp.core.error.service.projections.error", HttpStatus.BAD_REQUEST),

   /**
    * All four upgrader entries give 400. UPGRADER_VERSION_TOO_SMALL has no upgrader word in its
    * key, so it differs from UPGRADE_PACKAGE_VERSION_TO_SMALL further down, whose key contains
    * upgrade.package.
    */
   UPGRADER_UNABLE_TO_PARSE_DEFINITION("mtp.core.error.upgrader.parser.definition", HttpStatus.BAD_REQUEST),
   UPGRADER_MODIFICATION_TYPE_INVALID("mtp.core.error.upgrader.modification.invalid", HttpStatus.BAD_REQUEST),
   UPGRADER_MODIFICATION_TYPE_NOT_SUPPORTED("mtp.core.error.upgrader.modification.unsupported", HttpStatus.BAD_REQUEST),
   UPGRADER_VERSION_TOO_SMALL("mtp.core.error.version.too.small", HttpStatus.BAD_REQUEST),

   /**
    * Every dataloader entry gives 400, including the two replace outcomes for no match and for an
    * extra match.
    */
   DATALOADER_UNABLE_TO_PARSE_DESCRIPTOR("mtp.core.error.dataloader.parser.descriptor", HttpStatus.BAD_REQUEST),
   DATALOADER_UNABLE_TO_LOAD_INSTANCE("mtp.core.error.dataloader.cannot.load.instance", HttpStatus.BAD_REQUEST),
   DATALOADER_INVALID_MATCH_MAKER("mtp.core.error.dataloader.invalid.matchmaker", HttpStatus.BAD_REQUEST),
   DATALOADER_INVALID_JSON_PATCH("mtp.core.error.dataloader.invalid.jsonpatch", HttpStatus.BAD_REQUEST),
   DATALOADER_JSON_PATCH_FAILED("mtp.core.error.dataloader.jsonpatch.failed", HttpStatus.BAD_REQUEST),
   DATALOADER_REPLACE_NO_MATCH("mtp.core.error.dataloader.replace.nomatch", HttpStatus.BAD_REQUEST),
   DATALOADER_REPLACE_EXTRA_MATCH("mtp.core.error.dataloader.replace.extramatch", HttpStatus.BAD_REQUEST),
   DATALOADER_INVALID_ACTION("mtp.core.error.dataloader.invalid.action", HttpStatus.BAD_REQUEST),

   /**
    * Plugin statuses vary by entry. Failures to add, stop, start, initialise or load, and the
    * disabled and not-ready starts, give 500. A missing plugin gives 404 and PLUGIN_NOT_STARTED
    * gives 405. Conflicts such as an existing plugin, a dependency cycle, or a missing, stopped or
    * mismatched dependency give 400.
    */
   PLUGIN_NOT_FOUND("mtp.core.error.plugin.not.found", HttpStatus.NOT_FOUND),
   PLUGIN_UPDATE_NAME_MISMATCH("mtp.core.error.plugin.update.name.mismatch", HttpStatus.BAD_REQUEST),
   PLUGIN_NOT_STARTED("mtp.core.error.plugin.not.started", HttpStatus.METHOD_NOT_ALLOWED),
   PLUGIN_PLATFORM_VERSION_MISMATCH("mtp.core.error.plugin.platform.version.mismatch", HttpStatus.BAD_REQUEST),
   PLUGIN_ADD_PLUGIN_EXISTS("mtp.core.error.plugin.add.plugin.exists", HttpStatus.BAD_REQUEST),
   PLUGIN_UPDATE_ALREADY_UPDATED("mtp.core.error.plugin.update.updated", HttpStatus.BAD_REQUEST),
   PLUGIN_DELETE_DEPENDENT_EXISTS("mtp.core.error.plugin.delete.validation.dependent.exists", HttpStatus.BAD_REQUEST),
   PLUGIN_ADD_FAILED("mtp.core.error.plugin.add.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   PLUGIN_ADD_DEPENDENCY_CYCLE("mtp.core.error.plugin.add.dependency.cycle", HttpStatus.BAD_REQUEST),
   PLUGIN_STOP_FAILED("mtp.core.error.plugin.stop.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   PLUGIN_STOPPED_INTENTIONALLY("mtp.core.error.plugin.stopped.intentionally", HttpStatus.BAD_REQUEST),
   PLUGIN_START_FAILED("mtp.core.error.plugin.start.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   PLUGIN_START_INIT_FAILED("mtp.core.error.plugin.start.init.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   PLUGIN_START_DEPENDENCY_MISSING("mtp.core.error.plugin.start.dependency.missing", HttpStatus.BAD_REQUEST),
   PLUGIN_START_DEPENDENCY_STOPPED("mtp.core.error.plugin.start.dependency.stopped", HttpStatus.BAD_REQUEST),
   PLUGIN_START_DEPENDENCY_MISMATCH("mtp.core.error.plugin.start.dependency.mismatch", HttpStatus.BAD_REQUEST),
   PLUGIN_START_DISABLED("mtp.core.error.plugin.start.disabled", HttpStatus.INTERNAL_SERVER_ERROR),
   PLUGIN_START_NOT_READY("mtp.core.error.plugin.start.not.ready", HttpStatus.INTERNAL_SERVER_ERROR),
   PLUGIN_START_ALLNODES_FAILED("mtp.core.error.plugin.start.allnodes.failed", HttpStatus.BAD_REQUEST),
   PLUGIN_STOP_DEPENDENCY_STARTED("mtp.core.error.plugin.stop.dependency.started", HttpStatus.BAD_REQUEST),
   PLUGIN_STOP_ALLNODES_FAILED("mtp.core.error.plugin.stop.allnodes.failed", HttpStatus.BAD_REQUEST),
   PLUGIN_STOP_NOT_ALLOWED("mtp.core.error.plugin.stop.not.allowed", HttpStatus.BAD_REQUEST),
   PLUGIN_LOAD_FAILED("mtp.core.error.plugin.load.failed", HttpStatus.INTERNAL_SERVER_ERROR),

   /**
    * Delete, update and handler failures, including APP_HANDLER_FAILED, give 500. The not-allowed
    * cases, invalid classification, static resource deployment and the three package descriptor or
    * extraction entries give 400.
    */
   PLUGIN_DELETE_FAILED("mtp.core.error.plugin.delete.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   PLUGIN_DELETE_NOT_ALLOWED("mtp.core.error.plugin.delete.not.allowed", HttpStatus.BAD_REQUEST),
   PLUGIN_DISABLE_NOT_ALLOWED("mtp.core.error.plugin.disable.not.allowed", HttpStatus.BAD_REQUEST),
   PLUGIN_MULTIPLE_NOT_ALLOWED("mtp.core.error.plugin.multiple.not.allowed", HttpStatus.BAD_REQUEST),
   PLUGIN_UPDATE_FAILED("mtp.core.error.plugin.update.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   PLUGIN_HANDLER_FAILED("mtp.core.error.plugin.handler.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   APP_HANDLER_FAILED("mtp.core.error.app.handler.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   PLUGIN_INVALID_CLASSIFICATION("mtp.core.error.plugin.invalid.classification", HttpStatus.BAD_REQUEST),
   PLUGIN_UNABLE_TO_DEPLOY_STATIC_RES("mtp.core.error.plugin.error.deploy.static.resources", HttpStatus.BAD_REQUEST),
   PACKAGE_DESCRIPTOR_UNABLE_TO_PARSE("mtp.core.error.package.descriptor.parsing", HttpStatus.BAD_REQUEST),
   PACKAGE_DESCRIPTOR_EXTRACT_FAILED("mtp.core.error.package.descriptor.extraction", HttpStatus.BAD_REQUEST),
   PACKAGE_EXTRACT_FAILED("mtp.core.error.package.extraction", HttpStatus.BAD_REQUEST),

   /**
    * An existing app or a platform version mismatch gives 400, a missing app gives 404, and the
    * packaging, add, configuration, delete and update failures give 500.
    */
   APP_ADD_APP_EXISTS("mtp.core.error.app.add.app.exists", HttpStatus.BAD_REQUEST),
   APP_PLATFORM_VERSION_MISMATCH("mtp.core.error.app.platform.version.mismatch", HttpStatus.BAD_REQUEST),
   APP_PACKAGING_ERROR("mtp.core.error.app.packaging.error", HttpStatus.INTERNAL_SERVER_ERROR),
   APP_ADD_FAILED("mtp.core.error.app.add.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   APP_ADD_CGA_CONFIG("mtp.core.error.app.add.cga.config", HttpStatus.INTERNAL_SERVER_ERROR),
   APP_DELETE_FAILED("mtp.core.error.app.delete.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   APP_UPDATE_FAILED("mtp.core.error.app.update.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   APP_NOT_FOUND("mtp.core.error.app.not.found", HttpStatus.NOT_FOUND),

   /**
    * File entries give 500 for storage-side failures (delete, add, update, GridFS store), 404 for
    * a missing file, and 400 for a metadata parse error or a duplicate.
    */
   FILE_DELETE_FAILED("mtp.core.error.file.delete.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   FILE_ADD_FAILED("mtp.core.error.file.add.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   FILE_UPDATE_FAILED("mtp.core.error.file.update.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   FILE_NOT_FOUND("mtp.core.error.file.not.found", HttpStatus.NOT_FOUND),
   FILE_METADATA_PARSE("mtp.core.error.file.metadata.parse", HttpStatus.BAD_REQUEST),
   FILE_DUPLICATE_ERROR("mtp.core.error.file.duplicate.error", HttpStatus.BAD_REQUEST),
   FILE_STORE_GRIDFS("mtp.core.error.file.store.gridfs", HttpStatus.INTERNAL_SERVER_ERROR),


   /**
    * Adding a certificate gives 400, while a certificate store error gives 500.
    */
   CERT_ADD_FAILED("mtp.core.error.cert.add.failed", HttpStatus.BAD_REQUEST),
   CERT_STORE_ERROR("mtp.core.error.certificate.store", HttpStatus.INTERNAL_SERVER_ERROR),

   /**
    * Trust entries give 500 for load and save, 400 for adding or deleting a certificate, and 405
    * when user editing is not allowed. Two of them use CERT_ names but keys under
    * mtp.core.error.trust.
    */
   TRUST_LOAD_ERROR("mtp.core.error.trust.load", HttpStatus.INTERNAL_SERVER_ERROR),
   CERT_ADD_TO_TRUST_FAILED("mtp.core.error.trust.cert.add", HttpStatus.BAD_REQUEST),
   CERT_DELETE_FAILED("mtp.core.error.trust.cert.delete", HttpStatus.BAD_REQUEST),
   TRUST_SAVE_FAILED("mtp.core.error.trust.save", HttpStatus.INTERNAL_SERVER_ERROR),
   TRUST_USER_EDIT_NOT_ALLOWED("mtp.core.error.trust.cert.not.allowed", HttpStatus.METHOD_NOT_ALLOWED),

   /**
    * Only SCHEMA_PROCESSING_ERROR gives 500; every other schema validation entry in this block
    * gives 400.
    */
   SCHEMA_PROCESSING_ERROR("mtp.core.error.schema.processing.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   SCHEMA_VALIDATION_MISSING_SCHEMA("mtp.core.error.schema.validation.missing.schema", HttpStatus.BAD_REQUEST),
   SCHEMA_UNABLE_TO_FIND_SCHEMA("mtp.core.error.schema.unable.to.find.schema", HttpStatus.BAD_REQUEST),
   SCHEMA_UNABLE_TO_FIND_SPECIFIC_SCHEMA("mtp.core.error.schema.unable.to.find.specific.schema", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_UNSUPPORTED_SCHEMA("mtp.core.error.schema.validation.unsupported.schema", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_UNSUPPORTED_PROPERTIES("mtp.core.error.schema.validation.unsupported.properties", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_MISSING_PROPERTY("mtp.core.error.schema.validation.missing.property", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_INVALID_EXTENSION_PROPERTY("mtp.core.error.schema.validation.invalid.extension.property", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_PARENT_SCHEMA_NOTLOADED("mtp.core.error.schema.validation.parent.schema.notloaded", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_INCLUDED_SCHEMA_NOTLOADED("mtp.core.error.schema.validation.included.schema.notloaded", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_MERGE_DIFFERENT_VALUE("mtp.core.error.schema.validation.merge.different.value", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_TITLE_FORMAT("mtp.core.error.schema.validation.title.format", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_HANDLER_SEQUENCE_NOTUNIQUE("mtp.core.error.schema.validation.handler.sequence.notunique", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_RECURSIVE_SCHEMA("mtp.core.error.schema.validation.recursive.schema", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_REFERENCE_NOT_FOUND("mtp.core.error.schema.validation.reference.not.found", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_TITLE_INVALID_PROPERTY("mtp.core.error.schema.validation.title.invalid.property", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_MULTIPLE_TYPES_CONSTRAINT("mtp.core.error.schema.validation.type.constraint.violation", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_PATH_NOTLOADED("mtp.core.error.schema.validation.path.notloaded", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_INCOMPATIBLE_SERVICE_REPOSITORY_TYPE("mtp.core.error.schema.validation.incompatible.servicetype.repositorytype", HttpStatus.BAD_REQUEST),
   SCHEMA_VALIDATION_PROPERTY_UPDATE_NOT_ALLOWED("mtp.core.error.schema.validation.property.update.not.allowed", HttpStatus.BAD_REQUEST),

   /**
    * The three schema delete outcomes give 400, whether the delete failed alone or because
    * dependencies or instances exist.
    */
   SCHEMA_DELETE_FAILED("mtp.core.error.schema.delete.failed", HttpStatus.BAD_REQUEST),
   SCHEMA_DELETE_FAILED_WITH_DEPENDENCIES("mtp.core.error.schema.delete.failed.dependencies", HttpStatus.BAD_REQUEST),
   SCHEMA_DELETE_FAILED_WITH_INSTANCES("mtp.core.error.schema.delete.failed.instances", HttpStatus.BAD_REQUEST),

   /**
    * A malformed JSON pointer expression and a schema location that cannot be found both give 400.
    */
   SCHEMA_INVALID_JSON_POINTER_EXPRESSION("mtp.core.error.schema.expression.json.pointer.invalid", HttpStatus.BAD_REQUEST),
   SCHEMA_UNABLE_TO_FIND_SCHEMA_LOCATION("mtp.core.error.schema.unable.to.find.schema.location", HttpStatus.BAD_REQUEST),

   /**
    * This data validation entry sits between the schema groups but uses its own data.validation
    * key prefix and gives 400.
    */
   DATA_VALIDATION_FINAL_PROPERTY_DIFFERENT("mtp.core.error.data.validation.final.property.different", HttpStatus.BAD_REQUEST),

   /**
    * Schema update and add failures give 400, like the other schema entries.
    */
   SCHEMA_UPDATE_FAILED("mtp.core.error.schema.update.failed", HttpStatus.BAD_REQUEST),
   SCHEMA_ADD_FAILED("mtp.core.error.schema.add.failed", HttpStatus.BAD_REQUEST),

   /**
    * The two descriptor entries give 400 and the overall import failure gives 500.
    */
   DATA_IMPORT_DESCRIPTOR_EXTRACT_FAILED("mtp.core.error.data.import.descriptor.extraction", HttpStatus.BAD_REQUEST),
   DATA_IMPORT_DESCRIPTOR_UNABLE_TO_PARSE("mtp.core.error.data.import.descriptor.parsing", HttpStatus.BAD_REQUEST),
   DATA_IMPORT_FAILED("mtp.core.error.data.import.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   /**
    * The six entries from here to the end of the data import group give 207 (MULTI_STATUS), a 2xx
    * status, so code that groups results by status class treats them differently from the 4xx and
    * 5xx entries.
    */
   DATA_IMPORT_SERVICE_NOT_FOUND("mtp.core.error.data.import.service.notfound", HttpStatus.MULTI_STATUS),
   DATA_IMPORT_SERVICE_FAIL_CREATE_INSTANCE("mtp.core.error.data.import.failed.create.instance", HttpStatus.MULTI_STATUS),
   DATA_IMPORT_SERVICE_FAILURES("mtp.core.error.data.import.partial.failure", HttpStatus.MULTI_STATUS),
   DATA_IMPORT_MISSING_NAME("mtp.core.error.data.import.missing.name", HttpStatus.MULTI_STATUS),
   DATA_IMPORT_PATH_NOT_FOUND("mtp.core.error.data.import.path.notfound", HttpStatus.MULTI_STATUS),
   DATA_IMPORT_FILE_EXTENSION_NOT_SUPPORTED("mtp.core.error.data.import.file.extension.notsupported", HttpStatus.MULTI_STATUS),

   /**
    * Encryption failure is the only crypto entry, and its key uses the word crypto rather than
    * encryption.
    */
   ENCRYPTION_FAILURE("mtp.core.error.crypto.failed", HttpStatus.INTERNAL_SERVER_ERROR),

   /**
    * Signature validation failure gives 400; its key uses the short form sign.
    */
   SIGNATURE_VALIDATION_FAILURE("mtp.core.error.sign.validation.failed",HttpStatus.BAD_REQUEST),

   /**
    * Removing a role-permission relationship that fails gives 400.
    */
   ROLE_PERMISSION_RELATIONSHIP_DELETE_FAILED("mtp.core.error.role.permission.relationship.delete.failed", HttpStatus.BAD_REQUEST),

   /**
    * REGISTRY_SMS_CONFIGURATION_MISSING is keyed under registry.sms, but it gives 400 like the SMS
    * entries that follow. Every SMS entry here, including the sender failure, gives 400.
    */
   REGISTRY_SMS_CONFIGURATION_MISSING("mtp.core.error.registry.sms.missing", HttpStatus.BAD_REQUEST),
   SMS_MISSING_MESSAGE("mtp.core.error.sms.missing.message", HttpStatus.BAD_REQUEST),
   SMS_SENDER_FAILED("mtp.core.error.sms.sender.failed", HttpStatus.BAD_REQUEST),
   SMS_MISSING_PROVIDERS("mtp.core.error.sms.missing.provider", HttpStatus.BAD_REQUEST),
   SMS_MISSING_SPECIFIC_PROVIDERS("mtp.core.error.sms.missing.specific.provider", HttpStatus.BAD_REQUEST),
   SMS_INVALID_PROVIDER("mtp.core.error.sms.invalid.provider", HttpStatus.BAD_REQUEST),
   SMS_CONFIGURATION_ERROR("mtp.core.error.sms.configuration.error", HttpStatus.BAD_REQUEST),

   /**
    * The first six registry entries reject an invalid mix of category, type and instance id, and
    * all of them give 400.
    */
   REGISTRY_CATEGORY_MISSING("mtp.core.error.registry.category.missing", HttpStatus.BAD_REQUEST),
   REGISTRY_TYPE_OR_INSTANCEID_FOR_INSTANCES_MISSING("mtp.core.error.registry.type.or.instanceid.for.instances.missing", HttpStatus.BAD_REQUEST),
   REGISTRY_INSTANCEID_FOR_CLASS_NOT_ALLOWED("mtp.core.error.registry.instanceid.for.class.not.allowed", HttpStatus.BAD_REQUEST),
   REGISTRY_TYPE_FOR_CLASS_MISSING("mtp.core.error.registry.type.for.class.missing", HttpStatus.BAD_REQUEST),
   REGISTRY_INSTANCEID_FOR_GLOBALS_NOT_ALLOWED("mtp.core.error.registry.instanceid.for.globals.not.allowed", HttpStatus.BAD_REQUEST),
   REGISTRY_TYPE_FOR_GLOBALS_NOT_ALLOWED("mtp.core.error.registry.type.for.globals.not.allowed", HttpStatus.BAD_REQUEST),
   /**
    * A registry store failure gives 207, unlike the other registry entries, which give 400.
    */
   REGISTRY_STORE_FAILURE("mtp.core.error.registry.store.failure", HttpStatus.MULTI_STATUS),

   /**
    * A missing command or command schema gives 400.
    */
   COMMAND_NOT_FOUND("mtp.core.error.command.not.found", HttpStatus.BAD_REQUEST),
   COMMAND_SCHEMA_NOT_FOUND("mtp.core.error.command.schema.not.found", HttpStatus.BAD_REQUEST),

   /**
    * Only the nested-limit entry gives 400; the other job execution entries give 500.
    */
   JOB_EXECUTION_NESTED_LIMIT("mtp.core.error.job.execution.nested.limit", HttpStatus.BAD_REQUEST),
   JOB_EXECUTION_INVALID_STATE("mtp.core.error.job.execution.invalid.state", HttpStatus.INTERNAL_SERVER_ERROR),
   JOB_EXECUTION_RUN_ERROR("mtp.core.error.job.execution.run.error", HttpStatus.INTERNAL_SERVER_ERROR),
   JOB_EXECUTION_CANNOT_DELETE("mtp.core.error.job.execution.cannot.delete", HttpStatus.INTERNAL_SERVER_ERROR),
   JOB_EXECUTION_NODE_ERROR("mtp.core.error.job.execution.node.error", HttpStatus.INTERNAL_SERVER_ERROR),
   JOB_EXECUTION_INVALID_CLUSTER_SELECTOR("mtp.core.error.job.execution.cluster.selector", HttpStatus.INTERNAL_SERVER_ERROR),

   /**
    * Scheduler input problems all give 400: a blank command name, bad date or cron text, an end
    * time before the start or before now, and parameter data failing its schema. The date-time
    * entry's key says date.format.
    */
   SCHEDULER_BLANK_COMMAND_PROGRAMMATIC_NAME("mtp.core.error.scheduler.blank.command.programmatic.name", HttpStatus.BAD_REQUEST),
   SCHEDULER_INVALID_DATE_TIME("mtp.core.error.scheduler.invalid.date.format", HttpStatus.BAD_REQUEST),
   SCHEDULER_INVALID_CRON_EXPRESSION("mtp.core.error.scheduler.invalid.cron.expression", HttpStatus.BAD_REQUEST),
   SCHEDULER_END_BEFORE_START_TIME("mtp.core.error.scheduler.end.before.start.time", HttpStatus.BAD_REQUEST),
   SCHEDULER_END_BEFORE_CURRENT_TIME("mtp.core.error.scheduler.end.before.current.time", HttpStatus.BAD_REQUEST),
   SCHEDULER_PARAMETER_DATA_FAILS_SCHEMA_VALIDATION("mtp.core.error.scheduler.parameter.data.fails.schema.validation", HttpStatus.BAD_REQUEST),
   /**
    * ACTION_MISSING_PARAMETER follows the scheduler entries but has its own action key prefix and
    * gives 400.
    */
   ACTION_MISSING_PARAMETER("mtp.core.error.action.missing.parameter", HttpStatus.BAD_REQUEST),

   /**
    * This entry's key uses the single word actionset, unlike the constant name, which splits it
    * into ACTION_SET.
    */
   ACTION_SET_ACTIONS_NOT_FOUND("mtp.core.error.actionset.actions.not.found", HttpStatus.BAD_REQUEST),

   /**
    * Every tenant entry gives 400, including the failure to add the default user.
    */
   TENANT_PARENT_CHILD_RELATIONSHIP_DELETE_FAILED("mtp.core.error.tenant.parent.child.relationship.delete.failed", HttpStatus.BAD_REQUEST),
   TENANT_UPDATE_NOT_ALLOWED("mtp.core.error.tenant.update.not.allowed", HttpStatus.BAD_REQUEST),
   TENANT_INVALID_PARENT("mtp.core.error.tenant.invalid.parent", HttpStatus.BAD_REQUEST),
   TENANT_DELETE_NOT_ALLOWED("mtp.core.error.tenant.delete.not.allowed", HttpStatus.BAD_REQUEST),
   TENANT_ADDING_DEFAULT_USER_FAILED("mtp.core.error.tenant.adding.default.user.failed",HttpStatus.BAD_REQUEST),

   /**
    * Queue entries all give 400, including the interrupted-thread and remove-timeout cases.
    */
   QUEUE_RETRIEVING_ITEM_FAILED("mtp.core.error.queue.retrieving.item.failed", HttpStatus.BAD_REQUEST),
   QUEUE_THREAD_INTERRUPTED_EXCEPTION("mtp.core.error.queue.thread.interrupted.exception", HttpStatus.BAD_REQUEST),
   QUEUE_UNABLE_TO_FIND_QUEUE("mtp.core.error.queue.unable.find.queue", HttpStatus.BAD_REQUEST),
   QUEUE_UNABLE_TO_ADD_ITEM_TO_QUEUE("mtp.core.error.queue.unable.add.item.to.queue", HttpStatus.BAD_REQUEST),
   QUEUE_REMOVE_ITEM_TIMEOUT("mtp.core.error.queue.remove.item.timeout", HttpStatus.BAD_REQUEST),

   /**
    * The three topic entries give 400, including an invalid websocket session.
    */
   TOPIC_UNABLE_TO_FIND_TOPIC("mtp.core.error.topic.unable.find.topic", HttpStatus.BAD_REQUEST),
   TOPIC_UNABLE_TO_FIND_TOPIC_WITH_NAME("mtp.core.error.topic.unable.find.topic.with.name", HttpStatus.BAD_REQUEST),
   TOPIC_INVALID_WEBSOCKET_SESSION("mtp.core.error.topic.invalid.websocket.session", HttpStatus.BAD_REQUEST),

   /**
    * An invalid template gives 400.
    */
   TEMPLATE_INVALID_TEMPLATE("mtp.core.error.template.invalid.template", HttpStatus.BAD_REQUEST),

   /**
    * Export record failure gives 500, export request failure gives 400, and a bulk request failure
    * gives 207.
    */
   EXPORT_RECORD_FAILED("mtp.core.error.export.record.failed", HttpStatus.INTERNAL_SERVER_ERROR),
   EXPORT_REQUEST_FAILED("mtp.core.error.export.request.failed", HttpStatus.BAD_REQUEST),
   BULK_REQUEST_FAILED("mtp.core.error.bulk.request.failed", HttpStatus.MULTI_STATUS),

   /**
    * An unreadable HTTP message gives 400; its key is under http.message, so valueOfHttpStatus
    * never returns it.
    */
   HTTP_MESSAGE_UNREADABLE("mtp.core.error.http.message.unreadable", HttpStatus.BAD_REQUEST),

   /**
    * Email parameter, message and sender problems give 400, while an email server configuration
    * that already exists gives 405.
    */
   EMAIL_MISSING_PARAMETER("mtp.core.error.email.missing.parameter", HttpStatus.BAD_REQUEST),
   EMAIL_MISSING_MESSAGE("mtp.core.error.email.missing.message", HttpStatus.BAD_REQUEST),
   EMAIL_MALFORMED_MESSAGE("mtp.core.error.email.malformed.message", HttpStatus.BAD_REQUEST),
   EMAIL_SERVER_CONFIGURATION_ALREADY_EXISTS("mtp.core.error.email.server.configuration.already.exists", HttpStatus.METHOD_NOT_ALLOWED),
   EMAIL_SENDER_FAILED("mtp.core.error.email.sender.failed", HttpStatus.BAD_REQUEST),
   /**
    * Only these eight constants have keys of the form mtp.core.error.http.status.N, so only 207,
    * 400, 401, 403, 404, 405, 415 and 500 resolve through valueOfHttpStatus. For each one the
    * stored HttpStatus has the same number as its key suffix.
    */
   HTTP_MULTI_STATUS("mtp.core.error.http.status.207", HttpStatus.MULTI_STATUS),
   HTTP_BAD_REQUEST("mtp.core.error.http.status.400", HttpStatus.BAD_REQUEST),
   HTTP_UNAUTHORIZED("mtp.core.error.http.status.401", HttpStatus.UNAUTHORIZED),
   HTTP_FORBIDDEN("mtp.core.error.http.status.403", HttpStatus.FORBIDDEN),
   HTTP_NOT_FOUND("mtp.core.error.http.status.404", HttpStatus.NOT_FOUND),
   HTTP_METHOD_NOT_ALLOWED("mtp.core.error.http.status.405", HttpStatus.METHOD_NOT_ALLOWED),
   HTTP_MEDIA_TYPE_NOT_SUPPORTED("mtp.core.error.http.status.415", HttpStatus.UNSUPPORTED_MEDIA_TYPE),
   HTTP_INTERNAL_SERVER_ERROR("mtp.core.error.http.status.500", HttpStatus.INTERNAL_SERVER_ERROR),

   /**
    * The three registry-related email entries give 412, while a template that cannot be loaded
    * gives 500. These keys use hyphens instead of dots between words.
    */
   EMAIL_SERVER_IN_REGISTRY_NOT_FOUND("mtp.core.error.email.registry-not-populated", HttpStatus.PRECONDITION_FAILED),
   EMAIL_REGISTRY_KEY_MISSING("mtp.core.error.email.registry-key-missing", HttpStatus.PRECONDITION_FAILED),
   EMAIL_TLS_KEY_MISSING("mtp.core.error.email.tls-registry-key-missing", HttpStatus.PRECONDITION_FAILED),
   UNABLE_TO_LOAD_EMAIL_TEMPLATE("mtp.core.error.email.recovery-template-not-loaded", HttpStatus.INTERNAL_SERVER_ERROR),

   /**
    * LDAP auth provider validation errors give 400.
    */
   LDAP_AUTH_PROVIDER_VALIDATION_ERROR("mtp.core.error.ldap.auth.provider.validation.error", HttpStatus.BAD_REQUEST),

   /**
    * Every app manager app store entry from here through the invalid username and password case
    * gives 503, whether the cause is protocol, I/O, HTTP response, content, URI or configuration.
    * Their keys use underscores inside the last segment.
    */
   APP_MANAGER_INVALID_PROTOCOL("mtp.core.error.appmanager.appstore.invalid_protocol", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_IO_EXCEPTION("mtp.core.error.appmanager.appstore.io_exception", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_UNEXPECTED_HTTP_RESPONSE("mtp.core.error.appmanager.appstore.unexpected_http_response", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_MISSING_HTTP_ENTITY("mtp.core.error.appmanager.appstore.missing_entity", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_UNSUPPORTED_CONTENT_TYPE("mtp.core.error.appmanager.appstore.unsupported_content_type", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_URI_SYNTAX_EXCEPTION("mtp.core.error.appmanager.appstore.uri_syntax_exception", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_INVALID_JSON_DOCUMENT("mtp.core.error.appmanager.appstore.invalid_json_document", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_CONFIG_MISSING_URI("mtp.core.error.appmanager.appstore.config.missing_uri", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_CONFIG_INVALID_URI("mtp.core.error.appmanager.appstore.config.invalid_uri", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_CONFIG_MISSING_USERNAME("mtp.core.error.appmanager.appstore.config.missing_username", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_CONFIG_MISSING_PASSWORD("mtp.core.error.appmanager.appstore.config.missing_password", HttpStatus.SERVICE_UNAVAILABLE),
   APP_MANAGER_APPSTORE_CONFIG_INVALID_USERNAME_PASSWORD("mtp.core.error.appmanager.appstore.config.invalid_username_password", HttpStatus.SERVICE_UNAVAILABLE),
   /**
    * An app that is not installed gives 412 rather than 503, which separates it from the app store
    * entries above.
    */
   APP_MANAGER_APPSTORE_APP_NOT_INSTALLED("mtp.core.error.appmanager.app-not-installed", HttpStatus.PRECONDITION_FAILED),
   /**
    * Upgrade package entries give 400 for extraction, JSON conversion, file reading, version
    * checks and decoding.
    */
   UPGRADE_EXTRACT_PACKAGE_EXCEPTION("mtp.core.error.upgrade.extract.exception", HttpStatus.BAD_REQUEST),
   UPGRADE_CONVERT_TO_JSON_EXCEPTION("mtp.core.error.upgrade.convert_to_json.exception", HttpStatus.BAD_REQUEST),
   UPGRADE_READ_FILE_EXCEPTION("mtp.core.error.upgrade.read.file.exception", HttpStatus.BAD_REQUEST),
   UPGRADE_VERSION_MISMATCHING("mtp.core.error.upgrade.package.version.mismatching", HttpStatus.BAD_REQUEST),
   UPGRADE_PACKAGE_VERSION_TO_SMALL("mtp.core.error.upgrade.package.version.too.small", HttpStatus.BAD_REQUEST),
   UPGRADE_CAN_NOT_DECODE_PACKAGE("mtp.core.error.upgrade.cannot.decode.package", HttpStatus.BAD_REQUEST),
   /**
    * An app that cannot be installed or upgraded gives 412, while download and manifest problems
    * and a download that is not a zip give 500.
    */
   APP_CANNOT_BE_INSTALLED_OR_UPGRADED("mtp.core.error.appmanager.app-not-installable-or-upgradable", HttpStatus.PRECONDITION_FAILED),
   APP_DOWNLOAD_FAILED("mtp.core.error.appmanager.app-cannot-be-downloaded", HttpStatus.INTERNAL_SERVER_ERROR),
   APP_MANIFEST_HAS_INCOMPLETE_INFORMATION("mtp.core.error.appmanager.manifest-missing-information", HttpStatus.INTERNAL_SERVER_ERROR),
   APP_MANIFEST_DEPENDENCY_MISSING("mtp.core.error.appmanager.manifest-needs-missing-dependency", HttpStatus.INTERNAL_SERVER_ERROR),
   APP_DOWNLOADED_NOT_A_ZIP_FILE("mtp.core.error.appmanager.app-downloaded-not-a-zip-file", HttpStatus.INTERNAL_SERVER_ERROR),
   /**
    * A platform that is not activated gives 503, while a license product that is missing or not
    * valid gives 500. The semicolon ends the constant list so that fields and methods can follow.
    */
   PLATFORM_NOT_ACTIVATED("mtp.core.error.activation.not.performed", HttpStatus.SERVICE_UNAVAILABLE),
   ACTIVATION_LICENSE_PRODUCT_NOT_FOUND("mtp.core.error.activation.license.not.found", HttpStatus.INTERNAL_SERVER_ERROR),
   ACTIVATION_LICENSE_PRODUCT_NOT_VALID("mtp.core.error.activation.license.not.valid", HttpStatus.INTERNAL_SERVER_ERROR);


   /**
    * Each constant's key is assigned only by the constructor. It is the value matched by
    * valueOfProgrammaticErrorCode and built by valueOfHttpStatus.
    */
   private String programmaticErrorCode;
   /**
    * Assigned only by the constructor and returned unchanged by getHttpStatus. The lookup methods
    * never read it.
    */
   private HttpStatus httpStatus;

   /**
    * Runs once per constant when the enum class is initialised, taking the two arguments in the
    * order key first, status second.
    */
   MtpCoreError(String programmaticErrorCode, HttpStatus httpStatus) {
      this.programmaticErrorCode = programmaticErrorCode;
      this.httpStatus = httpStatus;
   }

   /**
    * Returns the key exactly as declared, in its original case, even when the constant was found
    * through a lookup that ignored case.
    */
   public String getProgrammaticErrorCode() {
      return programmaticErrorCode;
   }

   /**
    * Returns the Spring status enum for this constant; a caller needing the number would call
    * value() on it.
    */
   public HttpStatus getHttpStatus() {
      return httpStatus;
   }

   /**
    * Scans every constant in declaration order and returns the first whose key equals the argument
    * ignoring case. For example, MTP.CORE.ERROR.FILE.NOT.FOUND resolves to FILE_NOT_FOUND. If two
    * constants ever shared a key, the one declared earlier would always win. The cost grows
    * linearly with the number of constants, since no map is kept.
    */
   public static MtpCoreError valueOfProgrammaticErrorCode(String programmaticErrorCode) {
      // values() gives a fresh copy of the constant array on each call, so the scan cannot change
      // the enum's own order.
      for (MtpCoreError code : MtpCoreError.values()) {
         // The comparison is called on the stored key, so a null argument never dereferences null:
         // equalsIgnoreCase returns false for null, and the scan ends at the null return.
         if (code.programmaticErrorCode.equalsIgnoreCase(programmaticErrorCode)) {
            return code;
         }
      }
      // Reached for null, empty or unknown keys. Callers receive null instead of an exception and
      // must check for it.
      return null;
   }

   /**
    * Builds the key mtp.core.error.http.status followed by the number and looks it up with
    * valueOfProgrammaticErrorCode. For 404 it builds mtp.core.error.http.status.404 and returns
    * HTTP_NOT_FOUND. For 409 no constant has that key, so it returns null.
    */
   public static MtpCoreError valueOfHttpStatus(Integer status) {
      // String concatenation turns a null Integer into the text null, so a null status builds a
      // key that matches no constant and the method returns null without throwing.
      String programmaticErrorCode = "mtp.core.error.http.status." + status;
      // Delegating keeps the key format in one place: a new HTTP_ constant whose key follows the
      // same pattern becomes reachable here without any change to this method.
      return MtpCoreError.valueOfProgrammaticErrorCode(programmaticErrorCode);
   }
}

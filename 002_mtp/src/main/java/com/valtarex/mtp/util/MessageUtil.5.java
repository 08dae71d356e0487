package com.valtarex.mtp.util;

/**
 * Factory for localizable error messages. Each method maps to one fixed key. Methods without
 * arguments return a shared constant, and methods with arguments build a new Message on each call
 * that carries those arguments in parameter order.
 */
public class MessageUtil
{

    /**
     * Pairs a lookup key with optional positional parameters. Both constructors are private, so
     * only this class and its enclosing class can create instances. That keeps every key in use
     * listed in one place.
     */
    public static class Message
    {
        /**
         * The key is the only thing that tells messages apart. Every key here starts with
         * "mtp.core.error." and follows the method name. Renaming a key string changes what
         * consumers look up, even though the method name stays the same.
         */
        String key;

        /**
         * Stays null for messages built with the key-only constructor, not an empty array. Readers
         * must check for null before reading a length or an index. Element i holds argi of the
         * factory method that built the message.
         */
        Object[] localizationParameters;

        /**
         * Used only for the shared no-argument constants, which leaves localizationParameters
         * null.
         */
        private Message(final String key)
        {
            this.key = key;
        }

        /**
         * The array is stored as passed, not copied. Every caller in this class passes a freshly
         * created array literal, so no other reference to it exists when the Message is built.
         */
        private Message(final String key, final Object[] localizationParameters)
        {
            this.key = key;
            this.localizationParameters = localizationParameters;
        }

        /**
         * Never null for messages built here, because every constructor call passes a string
         * literal.
         */
        public String getKey()
        {
            return key;
        }

        /**
         * Returns the instance's own array, so changes to its elements are seen by every later
         * reader of this Message. Returns null for all shared no-argument constants.
         */
        public Object[] getLocalizationParameters()
        {
            return localizationParameters;
        }
        
    }
    
    /**
     * Key-only messages are created once during class initialization, and the same instance is
     * returned on every call. Each constant is declared directly above its accessor. These
     * constants are read only from methods, never from other initializers, so their textual order
     * does not matter.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_CANNOT_DELETE = new Message("mtp.core.error.job.execution.cannot.delete");    
    public final static Message mtpCoreErrorJobExecutionCannotDelete()
    {
        return MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_CANNOT_DELETE;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_CLUSTER_SELECTOR = new Message("mtp.core.error.job.execution.cluster.selector");    
    public final static Message mtpCoreErrorJobExecutionClusterSelector()
    {
        return MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_CLUSTER_SELECTOR;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_INVALID_STATE = new Message("mtp.core.error.job.execution.invalid.state");    
    public final static Message mtpCoreErrorJobExecutionInvalidState()
    {
        return MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_INVALID_STATE;
    }
    
    /**
     * A message with arguments gets a new instance on every call because the arguments differ per
     * use. The single argument goes to index 0. A null argument is kept as a null element, so the
     * array length is still 1.
     */
    public final static Message mtpCoreErrorJobExecutionNestedLimit(final Object arg0)
    {
        return new Message("mtp.core.error.job.execution.nested.limit", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_NODE_ERROR = new Message("mtp.core.error.job.execution.node.error");    
    public final static Message mtpCoreErrorJobExecutionNodeError()
    {
        return MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_NODE_ERROR;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_RUN_ERROR = new Message("mtp.core.error.job.execution.run.error");    
    public final static Message mtpCoreErrorJobExecutionRunError()
    {
        return MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_RUN_ERROR;
    }
    
    /**
     * Same rule as the other one-argument factories: arg0 becomes element 0 of a new one-element
     * array.
     */
    public final static Message mtpCoreErrorPackageDescriptorExtraction(final Object arg0)
    {
        return new Message("mtp.core.error.package.descriptor.extraction", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PACKAGE_DESCRIPTOR_PARSING = new Message("mtp.core.error.package.descriptor.parsing");    
    public final static Message mtpCoreErrorPackageDescriptorParsing()
    {
        return MESSAGE_MTP_CORE_ERROR_PACKAGE_DESCRIPTOR_PARSING;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PACKAGE_EXTRACTION = new Message("mtp.core.error.package.extraction");    
    public final static Message mtpCoreErrorPackageExtraction()
    {
        return MESSAGE_MTP_CORE_ERROR_PACKAGE_EXTRACTION;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_ADD_DEPENDENCY_CYCLE = new Message("mtp.core.error.plugin.add.dependency.cycle");    
    public final static Message mtpCoreErrorPluginAddDependencyCycle()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_ADD_DEPENDENCY_CYCLE;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_ADD_FAILED = new Message("mtp.core.error.plugin.add.failed");    
    public final static Message mtpCoreErrorPluginAddFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_ADD_FAILED;
    }
    
    public final static Message mtpCoreErrorPluginAddPluginExists(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.add.plugin.exists", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_DELETE_FAILED = new Message("mtp.core.error.plugin.delete.failed");    
    public final static Message mtpCoreErrorPluginDeleteFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_DELETE_FAILED;
    }
    
    public final static Message mtpCoreErrorPluginDeleteNotAllowed(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.delete.not.allowed", new Object[]{arg0});
    }
    
    /**
     * Arguments are positional: arg0 goes to index 0 and arg1 to index 1. Both parameters are
     * Object, so swapping them at a call site compiles without complaint but swaps their places in
     * the rendered text.
     */
    public final static Message mtpCoreErrorPluginDeleteValidationDependentExists(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.plugin.delete.validation.dependent.exists", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginDisableNotAllowed(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.disable.not.allowed", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_ERROR_DEPLOY_STATIC_RESOURCES = new Message("mtp.core.error.plugin.error.deploy.static.resources");    
    public final static Message mtpCoreErrorPluginErrorDeployStaticResources()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_ERROR_DEPLOY_STATIC_RESOURCES;
    }
    
    /**
     * Two positional arguments in declaration order. Callers must pass them in the same order the
     * key's text expects.
     */
    public final static Message mtpCoreErrorPluginHandlerFailed(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.plugin.handler.failed", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginInvalidClassification(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.invalid.classification", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginLoadFailed(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.load.failed", new Object[]{arg0});
    }
    
    /**
     * Index 0 and index 1 follow parameter order. A null in either slot is stored as a null
     * element.
     */
    public final static Message mtpCoreErrorPluginMultipleNotAllowed(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.plugin.multiple.not.allowed", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginNotFound(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.not.found", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginNotStarted(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.not.started", new Object[]{arg0});
    }
    
    /**
     * Three positional arguments, stored at indices 0 to 2 in the order given. All three are
     * Object, so the compiler does not catch a misordered call.
     */
    public final static Message mtpCoreErrorPluginPlatformVersionMismatch(final Object arg0, final Object arg1, final Object arg2)
    {
        return new Message("mtp.core.error.plugin.platform.version.mismatch", new Object[]{arg0, arg1, arg2});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_START_ALLNODES_FAILED = new Message("mtp.core.error.plugin.start.allnodes.failed");    
    public final static Message mtpCoreErrorPluginStartAllnodesFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_START_ALLNODES_FAILED;
    }
    
    /**
     * Four arguments, the largest count in this class. Indices 0 to 3 follow parameter order. The
     * array always has length 4, whatever the values.
     */
    public final static Message mtpCoreErrorPluginStartDependencyMismatch(final Object arg0, final Object arg1, final Object arg2, final Object arg3)
    {
        return new Message("mtp.core.error.plugin.start.dependency.mismatch", new Object[]{arg0, arg1, arg2, arg3});
    }
    
    public final static Message mtpCoreErrorPluginStartDependencyMissing(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.plugin.start.dependency.missing", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginStartDependencyStopped(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.plugin.start.dependency.stopped", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginStartDisabled(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.start.disabled", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginStartFailed(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.start.failed", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginStartInitFailed(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.start.init.failed", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginStartNotReady(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.start.not.ready", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_STOP_ALLNODES_FAILED = new Message("mtp.core.error.plugin.stop.allnodes.failed");    
    public final static Message mtpCoreErrorPluginStopAllnodesFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_STOP_ALLNODES_FAILED;
    }
    
    public final static Message mtpCoreErrorPluginStopDependencyStarted(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.plugin.stop.dependency.started", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginStopFailed(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.stop.failed", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginStopNotAllowed(final Object arg0)
    {
        return new Message("mtp.core.error.plugin.stop.not.allowed", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_STOPPED_INTENTIONALLY = new Message("mtp.core.error.plugin.stopped.intentionally");    
    public final static Message mtpCoreErrorPluginStoppedIntentionally()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_STOPPED_INTENTIONALLY;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_UPDATE_FAILED = new Message("mtp.core.error.plugin.update.failed");    
    public final static Message mtpCoreErrorPluginUpdateFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_UPDATE_FAILED;
    }
    
    /**
     * Three arguments stored at indices 0, 1 and 2. Passing them in a different order changes the
     * rendered text without a compile error.
     */
    public final static Message mtpCoreErrorPluginUpdateNameMismatch(final Object arg0, final Object arg1, final Object arg2)
    {
        return new Message("mtp.core.error.plugin.update.name.mismatch", new Object[]{arg0, arg1, arg2});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_REMOVE_ITEM_TIMEOUT = new Message("mtp.core.error.queue.remove.item.timeout");    
    public final static Message mtpCoreErrorQueueRemoveItemTimeout()
    {
        return MESSAGE_MTP_CORE_ERROR_QUEUE_REMOVE_ITEM_TIMEOUT;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_RETRIEVING_ITEM_FAILED = new Message("mtp.core.error.queue.retrieving.item.failed");    
    public final static Message mtpCoreErrorQueueRetrievingItemFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_QUEUE_RETRIEVING_ITEM_FAILED;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_THREAD_INTERRUPTED_EXCEPTION = new Message("mtp.core.error.queue.thread.interrupted.exception");    
    public final static Message mtpCoreErrorQueueThreadInterruptedException()
    {
        return MESSAGE_MTP_CORE_ERROR_QUEUE_THREAD_INTERRUPTED_EXCEPTION;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_UNABLE_ADD_ITEM_TO_QUEUE = new Message("mtp.core.error.queue.unable.add.item.to.queue");    
    public final static Message mtpCoreErrorQueueUnableAddItemToQueue()
    {
        return MESSAGE_MTP_CORE_ERROR_QUEUE_UNABLE_ADD_ITEM_TO_QUEUE;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_UNABLE_FIND_QUEUE = new Message("mtp.core.error.queue.unable.find.queue");    
    public final static Message mtpCoreErrorQueueUnableFindQueue()
    {
        return MESSAGE_MTP_CORE_ERROR_QUEUE_UNABLE_FIND_QUEUE;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_CATEGORY_MISSING = new Message("mtp.core.error.registry.category.missing");    
    public final static Message mtpCoreErrorRegistryCategoryMissing()
    {
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_CATEGORY_MISSING;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_INSTANCEID_FOR_CLASS_NOT_ALLOWED = new Message("mtp.core.error.registry.instanceid.for.class.not.allowed");    
    public final static Message mtpCoreErrorRegistryInstanceidForClassNotAllowed()
    {
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_INSTANCEID_FOR_CLASS_NOT_ALLOWED;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_INSTANCEID_FOR_GLOBALS_NOT_ALLOWED = new Message("mtp.core.error.registry.instanceid.for.globals.not.allowed");    
    public final static Message mtpCoreErrorRegistryInstanceidForGlobalsNotAllowed()
    {
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_INSTANCEID_FOR_GLOBALS_NOT_ALLOWED;
    }
    
    public final static Message mtpCoreErrorRegistrySmsMissing(final Object arg0)
    {
        return new Message("mtp.core.error.registry.sms.missing", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_STORE_FAILURE = new Message("mtp.core.error.registry.store.failure");    
    public final static Message mtpCoreErrorRegistryStoreFailure()
    {
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_STORE_FAILURE;
    }
    
    public final static Message mtpCoreErrorRegistryTypeForClassMissing()
    {
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_TYPE_FOR_CLASS_MISSING;
    }
    
    public final static Message mtpCoreErrorRegistryTypeForGlobalsNotAllowed()
    {
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_TYPE_FOR_GLOBALS_NOT_ALLOWED;
    }
    
    public final static Message mtpCoreErrorRegistryTypeOrInstanceidForInstancesMissing()
    {
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_TYPE_OR_INSTANCEID_FOR_INSTANCES_MISSING;
    }
    
    public final static Message mtpCoreErrorRolePermissionRelationshipDeleteFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_ROLE_PERMISSION_RELATIONSHIP_DELETE_FAILED;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_ADD_FAILED = new Message("mtp.core.error.schema.add.failed");    
    public final static Message mtpCoreErrorSchemaAddFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_ADD_FAILED;
    }
    
    public final static Message mtpCoreErrorSchemaDeleteFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_DELETE_FAILED;
    }
    
    /**
     * Two arguments, arg0 at index 0 and arg1 at index 1. A new array and Message are made on
     * every call, so results from separate calls never share state.
     */
    public final static Message mtpCoreErrorSchemaDeleteFailedDependencies(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.schema.delete.failed.dependencies", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorSchemaDeleteFailedInstances(final Object arg0)
    {
        return new Message("mtp.core.error.schema.delete.failed.instances", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaExpressionJsonPointerInvalid()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_EXPRESSION_JSON_POINTER_INVALID;
    }
    
    public final static Message mtpCoreErrorSchemaProcessingFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_PROCESSING_FAILED;
    }
    
    public final static Message mtpCoreErrorSchemaPutFinalDifFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_PUT_FINAL_DIF_FAILED;
    }
    
    public final static Message mtpCoreErrorSchemaUnableToFindSchema()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_UNABLE_TO_FIND_SCHEMA;
    }
    
    /**
     * Two positional arguments, kept in parameter order. The key is fixed; only the array contents
     * vary between calls.
     */
    public final static Message mtpCoreErrorSchemaUnableToFindSchemaLocation(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.schema.unable.to.find.schema.location", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorSchemaUnableToFindSpecificSchema(final Object arg0)
    {
        return new Message("mtp.core.error.schema.unable.to.find.specific.schema", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaUpdateFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_UPDATE_FAILED;
    }
    
    public final static Message mtpCoreErrorSchemaValidationHandlerSequenceNotunique(final Object arg0)
    {
        return new Message("mtp.core.error.schema.validation.handler.sequence.notunique", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationIncludedSchemaNotloaded(final Object arg0)
    {
        return new Message("mtp.core.error.schema.validation.included.schema.notloaded", new Object[]{arg0});
    }
    
    /**
     * Both arguments are Object and positional. arg0 is stored at index 0 and arg1 at index 1,
     * matching parameter order.
     */
    public final static Message mtpCoreErrorSchemaValidationIncompatibleServicetypeRepositorytype(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.schema.validation.incompatible.servicetype.repositorytype", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorSchemaValidationInvalidExtensionProperty(final Object arg0)
    {
        return new Message("mtp.core.error.schema.validation.invalid.extension.property", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationIpv4cidrInvalid()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_IPV4CIDR_INVALID;
    }
    
    public final static Message mtpCoreErrorSchemaValidationIpv6cidrInvalid()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_IPV6CIDR_INVALID;
    }
    
    public final static Message mtpCoreErrorSchemaValidationMergeDifferentValue(final Object arg0)
    {
        return new Message("mtp.core.error.schema.validation.merge.different.value", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationMissingProperty(final Object arg0)
    {
        return new Message("mtp.core.error.schema.validation.missing.property", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationMissingSchema()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MISSING_SCHEMA;
    }
    
    public final static Message mtpCoreErrorSchemaValidationModifierCalculatedread()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_CALCULATEDREAD;
    }
    
    public final static Message mtpCoreErrorSchemaValidationModifierConflict()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_CONFLICT;
    }
    
    public final static Message mtpCoreErrorSchemaValidationModifierFinal()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_FINAL;
    }
    
    public final static Message mtpCoreErrorSchemaValidationModifierInvalid()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_INVALID;
    }
    
    public final static Message mtpCoreErrorSchemaValidationModifierTransient()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_TRANSIENT;
    }
    
    public final static Message mtpCoreErrorSchemaValidationParentSchemaNotloaded(final Object arg0)
    {
        return new Message("mtp.core.error.schema.validation.parent.schema.notloaded", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationPathNotloaded(final Object arg0)
    {
        return new Message("mtp.core.error.schema.validation.path.notloaded", new Object[]{arg0});
    }
    
    /**
     * Two arguments, arg0 at index 0 and arg1 at index 1. As with every factory that takes
     * arguments, the returned instance is never one of the shared constants.
     */
    public final static Message mtpCoreErrorSchemaValidationPropertyUpdateNotAllowed(final Object arg0, final Object arg1)
    {
        return new Message("mtp.core.error.schema.validation.property.update.not.allowed", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorSchemaValidationReadonlyInvalid()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_READONLY_INVALID;
    }
    
    public final static Message mtpCoreErrorSchemaValidationRecursiveSchema()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_RECURSIVE_SCHEMA;
    }
    
    public final static Message mtpCoreErrorSchemaValidationReferenceNotFound(final Object arg0)
    {
        return new Message("mtp.core.error.schema.validation.reference.not.found", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationRequiredMissingmembers()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_REQUIRED_MISSINGMEMBERS;
    }
    
    public final static Message mtpCoreErrorSchemaValidationTitleFormat()
    {
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_TITLE_FORMAT;
    }
    
    public final static Message mtpCoreErrorSchemaValidationTitleInvalidProperty(final Object arg0)
    {
        return new Message("mtp.core.error.schema.validation.title.invalid.property", new Object[]{arg0});
    }
    
}

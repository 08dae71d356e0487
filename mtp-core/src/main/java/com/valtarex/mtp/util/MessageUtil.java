/*
 * Supplies localization keys in two forms: String constants holding the bare key text, and Message
 * objects that pair a key with an optional array of values for filling that key's text. Key-only
 * messages are private static final fields, built together when the class initializes and handed
 * out by accessors named after their keys, so each accessor returns one shared instance. Accessors
 * that take arguments instead build a new Message and a new Object[] on each call, with the
 * arguments stored in parameter order. Nothing here turns a key into text or checks that a key
 * exists anywhere; callers pass the String or Message on to whatever does the lookup.
 */
package com.valtarex.mtp.util;

/**
 * Holds the nested Message holder type and the constants of message keys used for
 * localized error, init, and permission messages.
 * <p>
 * Catalogue of localizable messages. Methods without arguments return a Message built once when
 * the class loads, so every call hands back the same instance. Methods with arguments build a new
 * Message on each call, since the parameters differ from one use to the next.
 */
public class MessageUtil {

    /**
     * Pairs a message key with optional values for filling that key's text. As a static nested
     * class it needs no MessageUtil instance. The fields have package access, so classes in
     * com.valtarex.mtp.util can read or reassign them directly without going through the getters.
     */
    public static class Message {
        /**
         * Not final, so the constructor assignment is the only write this class makes. A shared
         * constant is one object, so a write from elsewhere in the package would change the key
         * for every later caller of that accessor, not only for the code that made the change.
         */
        String key;
        /**
         * Null for every key-only constant and non-null for every factory result, because each
         * factory passes an array literal. Across this class the array length runs from 1 to 4 and
         * always equals the factory's parameter count, so a caller can rely on length matching the
         * number of values supplied.
         */
        Object[] localizationParameters;

        /**
         * Private, but MessageUtil can still call it, because Java lets an enclosing class use a
         * nested class's private members. Code outside MessageUtil therefore cannot create a
         * Message. This form leaves localizationParameters null.
         */
        private Message(String key) {
            // Only the key is set. The parameter field keeps Java's default of null, and that null
            // is what marks a key-only message for any code that later checks for values.
            this.key = key;
        }

        /**
         * Keeps the array reference exactly as passed, with no copy. Later writes by the caller to
         * that array show up in this Message. A null array stays null.
         */
        private Message(String key, Object[] localizationParameters) {
            // Every call in MessageUtil passes a string literal as the key, so no Message built by
            // this class ever has a null key, even though nothing here checks for one.
            this.key = key;
            // In this class every array passed here is a fresh literal created at the call, so no
            // two Messages built by MessageUtil share one array, even though the reference is
            // stored without a copy.
            this.localizationParameters = localizationParameters;
        }

        /**
         * Returns whatever key the constructor received. Nothing here rejects a null or empty key.
         */
        public String getKey() {
            // Message does not override equals or hashCode, so two factory results with the same
            // key and the same values are still unequal under equals. To test whether two messages
            // mean the same thing, compare their keys and their parameter arrays instead.
            return key;
        }

        /**
         * Returns the stored array itself, not a copy. It is null for any Message built with the
         * one-argument constructor, so callers must check for null before reading parameters.
         */
        public Object[] getLocalizationParameters() {
            // No factory in this class takes zero arguments, so the result here is either null or
            // an array of at least one element; an empty array never comes out of MessageUtil.
            return localizationParameters;
        }
    }
    /**
     * These are compile-time constants, so javac copies each value into every class that reads it.
     * A changed key string reaches other classes only after they are recompiled as well. Until
     * then, a stale class keeps using the old key.
     */
    public static final String MTP_CORE_ERROR_SERVICE_ACTIONHANDLER_NOT_FOUND = "mtp.core.error.service.actionhandler.not.found";

    /**
     * Reading a String constant such as this one does not initialize MessageUtil, since javac
     * substitutes the literal at the reading site; only calling an accessor builds the Message
     * fields. The same key text is returned as a shared Message by
     * mtpCoreErrorServiceCannotCreateRelationship.
     */
    public static final String MTP_CORE_ERROR_SERVICE_CANNOT_CREATE_RELATIONSHIP = "mtp.core.error.service.cannot.create.relationship";

    /**
     * Same text as the Message behind mtpCoreErrorServiceCannotUpdateRelationship. When renaming
     * this key, both literals have to change together or the two forms name different entries.
     */
    public static final String MTP_CORE_ERROR_SERVICE_CANNOT_UPDATE_RELATIONSHIP = "mtp.core.error.service.cannot.update.relationship";

    /**
     * Matches the key of mtpCoreErrorServiceDefinitionCreateFailed, which returns a shared
     * instance with no values.
     */
    public static final String MTP_CORE_ERROR_SERVICE_DEFINITION_CREATE_FAILED = "mtp.core.error.service.definition.create.failed";

    /**
     * The plain not-found key. The two longer keys below add a suffix to it, and each of those has
     * a factory that carries one value.
     */
    public static final String MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND = "mtp.core.error.service.definition.not.found";

    /**
     * As a String this key carries no value. mtpCoreErrorServiceDefinitionNotFoundForModelType
     * uses the same text and puts the model type at index 0 of a new array on each call.
     */
    public static final String MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE = "mtp.core.error.service.definition.not.found.for.model.type";

    /**
     * mtpCoreErrorServiceDefinitionNotFoundForPath builds a Message with this same key and the
     * service path at index 0.
     */
    public static final String MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND_FOR_PATH = "mtp.core.error.service.definition.not.found.for.path";

    /**
     * Matches the key-only Message returned by mtpCoreErrorServiceDeleteBuiltinpermission.
     */
    public static final String MTP_CORE_ERROR_SERVICE_DELETE_BUILTINPERMISSION = "mtp.core.error.service.delete.builtinpermission";

    /**
     * Matches mtpCoreErrorServiceDeleteBuiltinrole. "builtinrole" is one segment, so the accessor
     * name gives it a single capital.
     */
    public static final String MTP_CORE_ERROR_SERVICE_DELETE_BUILTINROLE = "mtp.core.error.service.delete.builtinrole";

    /**
     * Returned as a shared Message by mtpCoreErrorServiceDeleteGroup.
     */
    public static final String MTP_CORE_ERROR_SERVICE_DELETE_GROUP = "mtp.core.error.service.delete.group";

    /**
     * Pairs with mtpCoreErrorServiceDeletePlatformrole; neither form carries a value.
     */
    public static final String MTP_CORE_ERROR_SERVICE_DELETE_PLATFORMROLE = "mtp.core.error.service.delete.platformrole";

    /**
     * The entity-not-found key carries no identifier in either form, so the text it selects cannot
     * name the missing entity unless a caller reports that separately.
     */
    public static final String MTP_CORE_ERROR_SERVICE_ENTITY_NOT_FOUND = "mtp.core.error.service.entity.not.found";

    /**
     * Matches mtpCoreErrorServiceHandlerBeanNotFound, a shared instance with no values.
     */
    public static final String MTP_CORE_ERROR_SERVICE_HANDLER_BEAN_NOT_FOUND = "mtp.core.error.service.handler.bean.not.found";

    /**
     * Matches mtpCoreErrorServiceProjectionsError.
     */
    public static final String MTP_CORE_ERROR_SERVICE_PROJECTIONS_ERROR = "mtp.core.error.service.projections.error";

    /**
     * Both tenant duplicate keys have no value in either form, so the duplicated name is not part
     * of the message; mtpCoreErrorServiceTenantProgrammaticnameDuplicate returns the key-only
     * instance.
     */
    public static final String MTP_CORE_ERROR_SERVICE_TENANT_PROGRAMMATICNAME_DUPLICATE = "mtp.core.error.service.tenant.programmaticname.duplicate";

    /**
     * Likewise, mtpCoreErrorServiceTenantUsernameDuplicate returns this key with no values.
     */
    public static final String MTP_CORE_ERROR_SERVICE_TENANT_USERNAME_DUPLICATE = "mtp.core.error.service.tenant.username.duplicate";

    /**
     * The update family has a "builtingroup" key, while the delete family above uses the separate
     * plain "delete.group" key instead; the two families do not mirror each other.
     */
    public static final String MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINGROUP = "mtp.core.error.service.update.builtingroup";

    /**
     * Matches mtpCoreErrorServiceUpdateBuiltinpermission.
     */
    public static final String MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINPERMISSION = "mtp.core.error.service.update.builtinpermission";

    /**
     * Matches mtpCoreErrorServiceUpdateBuiltinrole.
     */
    public static final String MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINROLE = "mtp.core.error.service.update.builtinrole";

    /**
     * mtpCoreErrorServiceUserDeleteLastplatformuser returns this key. "lastplatformuser" is a
     * single segment, so the method name capitalizes only its first letter.
     */
    public static final String MTP_CORE_ERROR_SERVICE_USER_DELETE_LASTPLATFORMUSER = "mtp.core.error.service.user.delete.lastplatformuser";

    /**
     * The three user-missing keys (name, node, password) each have a key-only accessor, none of
     * which carries the user involved.
     */
    public static final String MTP_CORE_ERROR_SERVICE_USER_NAME_MISSING = "mtp.core.error.service.user.name.missing";

    /**
     * Matches mtpCoreErrorServiceUserNodeMissing.
     */
    public static final String MTP_CORE_ERROR_SERVICE_USER_NODE_MISSING = "mtp.core.error.service.user.node.missing";

    /**
     * Matches mtpCoreErrorServiceUserPasswordMissing.
     */
    public static final String MTP_CORE_ERROR_SERVICE_USER_PASSWORD_MISSING = "mtp.core.error.service.user.password.missing";

    /**
     * Matches mtpCoreErrorSignValidationFailed, which carries no values.
     */
    public static final String MTP_CORE_ERROR_SIGN_VALIDATION_FAILED = "mtp.core.error.sign.validation.failed";

    /**
     * Begins the SMS keys. Six of them match key-only accessors, while invalid.provider and
     * missing.specific.provider exist as Messages only through factories that take one value each.
     */
    public static final String MTP_CORE_ERROR_SMS_CONFIGURATION_ERROR = "mtp.core.error.sms.configuration.error";

    /**
     * As a Message this key comes only from mtpCoreErrorSmsInvalidProvider, which stores the
     * provider value at index 0; no shared instance exists for it.
     */
    public static final String MTP_CORE_ERROR_SMS_INVALID_PROVIDER = "mtp.core.error.sms.invalid.provider";

    /**
     * Matches mtpCoreErrorSmsMalformedMessage.
     */
    public static final String MTP_CORE_ERROR_SMS_MALFORMED_MESSAGE = "mtp.core.error.sms.malformed.message";

    /**
     * Matches mtpCoreErrorSmsMissingMessage.
     */
    public static final String MTP_CORE_ERROR_SMS_MISSING_MESSAGE = "mtp.core.error.sms.missing.message";

    /**
     * Matches mtpCoreErrorSmsMissingParameter; the missing parameter's name is not carried.
     */
    public static final String MTP_CORE_ERROR_SMS_MISSING_PARAMETER = "mtp.core.error.sms.missing.parameter";

    /**
     * Matches mtpCoreErrorSmsMissingProvider. The longer key below adds "specific" and a value.
     */
    public static final String MTP_CORE_ERROR_SMS_MISSING_PROVIDER = "mtp.core.error.sms.missing.provider";

    /**
     * Like invalid.provider, this key becomes a Message only through
     * mtpCoreErrorSmsMissingSpecificProvider, with its single value at index 0.
     */
    public static final String MTP_CORE_ERROR_SMS_MISSING_SPECIFIC_PROVIDER = "mtp.core.error.sms.missing.specific.provider";

    /**
     * Ends the SMS group; matches mtpCoreErrorSmsSenderFailed.
     */
    public static final String MTP_CORE_ERROR_SMS_SENDER_FAILED = "mtp.core.error.sms.sender.failed";

    /**
     * The last segment here uses hyphens rather than dots. The password-rule and password-recovery
     * template keys below do the same. The constant's value is the literal key, so anything
     * matched against it must use the same hyphenated form.
     */
    public static final String MTP_CORE_ERROR_SYSTEM_CONFIGURATION_ALREADY_EXISTS = "mtp.core.error.system.configuration-already-exists";

    /**
     * Matches mtpCoreErrorSystemConstraintViolation, a shared instance with no values.
     */
    public static final String MTP_CORE_ERROR_SYSTEM_CONSTRAINT_VIOLATION = "mtp.core.error.system.constraint.violation";

    /**
     * mtpCoreErrorSystemInitializing returns the Message with this key.
     */
    public static final String MTP_CORE_ERROR_SYSTEM_INITIALIZING = "mtp.core.error.system.initializing";

    /**
     * Matches mtpCoreErrorSystemMethodNotAllowed.
     */
    public static final String MTP_CORE_ERROR_SYSTEM_METHOD_NOT_ALLOWED = "mtp.core.error.system.method.not.allowed";

    /**
     * Hyphenated like the entry above it. The matching Message is returned by
     * mtpCoreErrorSystemMissingPasswordRuleType, whose name capitalizes each hyphen-separated
     * word.
     */
    public static final String MTP_CORE_ERROR_SYSTEM_MISSING_PASSWORD_RULE_TYPE = "mtp.core.error.system.missing-password-rule-type";

    /**
     * As a Message this key always carries one value, from
     * mtpCoreErrorSystemPasswordRulesFailedSchemaValidation; there is no key-only form of it.
     */
    public static final String MTP_CORE_ERROR_SYSTEM_PASSWORD_RULES_FAILED_SCHEMA_VALIDATION = "mtp.core.error.system.password-rules-failed-schema-validation";

    /**
     * Sits under "system", so it is a different key from the mtp.core.error.schema.validation keys
     * further down even though the words overlap.
     */
    public static final String MTP_CORE_ERROR_SYSTEM_SCHEMA_VALIDATION_ERROR = "mtp.core.error.system.schema.validation.error";

    /**
     * Matches mtpCoreErrorSystemUnavailable.
     */
    public static final String MTP_CORE_ERROR_SYSTEM_UNAVAILABLE = "mtp.core.error.system.unavailable";

    /**
     * Matches mtpCoreErrorTemplateInvalidTemplate; the template involved is not carried.
     */
    public static final String MTP_CORE_ERROR_TEMPLATE_INVALID_TEMPLATE = "mtp.core.error.template.invalid.template";

    /**
     * The five tenant keys each match a key-only accessor named mtpCoreErrorTenant followed by the
     * capitalized remaining segments.
     */
    public static final String MTP_CORE_ERROR_TENANT_ADDING_DEFAULT_USER_FAILED = "mtp.core.error.tenant.adding.default.user.failed";

    /**
     * Matches mtpCoreErrorTenantDeleteNotAllowed.
     */
    public static final String MTP_CORE_ERROR_TENANT_DELETE_NOT_ALLOWED = "mtp.core.error.tenant.delete.not.allowed";

    /**
     * Matches mtpCoreErrorTenantInvalidParent.
     */
    public static final String MTP_CORE_ERROR_TENANT_INVALID_PARENT = "mtp.core.error.tenant.invalid.parent";

    /**
     * Matches mtpCoreErrorTenantParentChildRelationshipDeleteFailed, the longest of the tenant
     * keys.
     */
    public static final String MTP_CORE_ERROR_TENANT_PARENT_CHILD_RELATIONSHIP_DELETE_FAILED = "mtp.core.error.tenant.parent.child.relationship.delete.failed";

    /**
     * Matches mtpCoreErrorTenantUpdateNotAllowed.
     */
    public static final String MTP_CORE_ERROR_TENANT_UPDATE_NOT_ALLOWED = "mtp.core.error.tenant.update.not.allowed";

    /**
     * Matches mtpCoreErrorTopicInvalidWebsocketSession; "websocket" is one segment.
     */
    public static final String MTP_CORE_ERROR_TOPIC_INVALID_WEBSOCKET_SESSION = "mtp.core.error.topic.invalid.websocket.session";

    /**
     * The plain topic-not-found key. The next key adds ".with.name", and only that one carries the
     * name.
     */
    public static final String MTP_CORE_ERROR_TOPIC_UNABLE_FIND_TOPIC = "mtp.core.error.topic.unable.find.topic";

    /**
     * mtpCoreErrorTopicUnableFindTopicWithName builds this key with the topic name at index 0 on
     * each call.
     */
    public static final String MTP_CORE_ERROR_TOPIC_UNABLE_FIND_TOPIC_WITH_NAME = "mtp.core.error.topic.unable.find.topic.with.name";

    /**
     * The five trust keys each match a key-only accessor beginning mtpCoreErrorTrust.
     */
    public static final String MTP_CORE_ERROR_TRUST_CERT_ADD = "mtp.core.error.trust.cert.add";

    /**
     * Matches mtpCoreErrorTrustCertDelete.
     */
    public static final String MTP_CORE_ERROR_TRUST_CERT_DELETE = "mtp.core.error.trust.cert.delete";

    /**
     * Matches mtpCoreErrorTrustCertNotAllowed.
     */
    public static final String MTP_CORE_ERROR_TRUST_CERT_NOT_ALLOWED = "mtp.core.error.trust.cert.not.allowed";

    /**
     * Matches mtpCoreErrorTrustLoad.
     */
    public static final String MTP_CORE_ERROR_TRUST_LOAD = "mtp.core.error.trust.load";

    /**
     * Matches mtpCoreErrorTrustSave.
     */
    public static final String MTP_CORE_ERROR_TRUST_SAVE = "mtp.core.error.trust.save";

    /**
     * As a Message, only mtpCoreErrorUpgraderModificationInvalid produces this key, with one value
     * at index 0.
     */
    public static final String MTP_CORE_ERROR_UPGRADER_MODIFICATION_INVALID = "mtp.core.error.upgrader.modification.invalid";

    /**
     * Likewise, mtpCoreErrorUpgraderModificationUnsupported carries one value for this key.
     */
    public static final String MTP_CORE_ERROR_UPGRADER_MODIFICATION_UNSUPPORTED = "mtp.core.error.upgrader.modification.unsupported";

    /**
     * Matches the key-only mtpCoreErrorUpgraderParserDefinition.
     */
    public static final String MTP_CORE_ERROR_UPGRADER_PARSER_DEFINITION = "mtp.core.error.upgrader.parser.definition";

    /**
     * mtpCoreErrorVersionTooSmall pairs this key with two values, at index 0 and index 1, in the
     * order its parameters are declared.
     */
    public static final String MTP_CORE_ERROR_VERSION_TOO_SMALL = "mtp.core.error.version.too.small";

    /**
     * The five progress-page keys each match a key-only accessor. None carries a count, so step
     * numbers shown with them have to travel separately.
     */
    public static final String MTP_CORE_INIT_PROGRESS_PAGE_CURRENT_STEP = "mtp.core.init.progress.page.current.step";

    /**
     * Matches mtpCoreInitProgressPageDoneSteps.
     */
    public static final String MTP_CORE_INIT_PROGRESS_PAGE_DONE_STEPS = "mtp.core.init.progress.page.done.steps";

    /**
     * Matches mtpCoreInitProgressPageHeader.
     */
    public static final String MTP_CORE_INIT_PROGRESS_PAGE_HEADER = "mtp.core.init.progress.page.header";

    /**
     * Matches mtpCoreInitProgressPageTitle.
     */
    public static final String MTP_CORE_INIT_PROGRESS_PAGE_TITLE = "mtp.core.init.progress.page.title";

    /**
     * Matches mtpCoreInitProgressPageTotalSteps.
     */
    public static final String MTP_CORE_INIT_PROGRESS_PAGE_TOTAL_STEPS = "mtp.core.init.progress.page.total.steps";

    /**
     * The init-step keys end in camel-case segments, unlike the all-lower-case keys above. The
     * letter case is part of the key.
     */
    public static final String MTP_CORE_INIT_STEPS_ADDHOTDEPLOYPACKAGES = "mtp.core.init.steps.addHotDeployPackages";

    /**
     * Most init-step keys have a key-only accessor. startApplication and startPlugin take one
     * value and upgradeNeeded takes two, so those three exist as Messages only through factories.
     */
    public static final String MTP_CORE_INIT_STEPS_CLEANUP = "mtp.core.init.steps.cleanup";

    /**
     * Matches mtpCoreInitStepsInitmetadatadefinitionscache, whose name lower-cases everything in
     * the camel-case segment after its first letter.
     */
    public static final String MTP_CORE_INIT_STEPS_INITMETADATADEFINITIONSCACHE = "mtp.core.init.steps.initMetaDataDefinitionsCache";

    /**
     * Matches mtpCoreInitStepsInitializing.
     */
    public static final String MTP_CORE_INIT_STEPS_INITIALIZING = "mtp.core.init.steps.initializing";

    /**
     * Matches mtpCoreInitStepsOnetimeinitialization.
     */
    public static final String MTP_CORE_INIT_STEPS_ONETIMEINITIALIZATION = "mtp.core.init.steps.oneTimeInitialization";

    /**
     * mtpCoreInitStepsStartapplication builds this key with one value at index 0; there is no
     * shared instance for it.
     */
    public static final String MTP_CORE_INIT_STEPS_STARTAPPLICATION = "mtp.core.init.steps.startApplication";

    /**
     * mtpCoreInitStepsStartplugin builds this key with one value at index 0 on every call.
     */
    public static final String MTP_CORE_INIT_STEPS_STARTPLUGIN = "mtp.core.init.steps.startPlugin";

    /**
     * Matches the key-only mtpCoreInitStepsStartscheduler.
     */
    public static final String MTP_CORE_INIT_STEPS_STARTSCHEDULER = "mtp.core.init.steps.startScheduler";

    /**
     * Matches mtpCoreInitStepsUpgradefailure.
     */
    public static final String MTP_CORE_INIT_STEPS_UPGRADEFAILURE = "mtp.core.init.steps.upgradeFailure";

    /**
     * mtpCoreInitStepsUpgradeneeded builds this key with two values, at index 0 and 1.
     */
    public static final String MTP_CORE_INIT_STEPS_UPGRADENEEDED = "mtp.core.init.steps.upgradeNeeded";

    /**
     * Matches mtpCoreInitStepsUpgradestop.
     */
    public static final String MTP_CORE_INIT_STEPS_UPGRADESTOP = "mtp.core.init.steps.upgradeStop";

    /**
     * Matches mtpCoreInitStepsWaitfordbtobeready; "waitForDBToBeReady" becomes Waitfordbtobeready
     * in the method name.
     */
    public static final String MTP_CORE_INIT_STEPS_WAITFORDBTOBEREADY = "mtp.core.init.steps.waitForDBToBeReady";

    /**
     * Matches mtpCorePasswordRecoverySubject.
     */
    public static final String MTP_CORE_PASSWORD_RECOVERY_SUBJECT = "mtp.core.password.recovery.subject";

    /**
     * Matches the key-only mtpCorePasswordRecoveryTemplatePrefixText.
     */
    public static final String MTP_CORE_PASSWORD_RECOVERY_TEMPLATE_PREFIX_TEXT = "mtp.core.password.recovery.template.prefix-text";

    /**
     * Unlike the prefix text, the suffix-text key becomes a Message only through
     * mtpCorePasswordRecoveryTemplateSuffixText, which adds one value.
     */
    public static final String MTP_CORE_PASSWORD_RECOVERY_TEMPLATE_SUFFIX_TEXT = "mtp.core.password.recovery.template.suffix-text";

    /**
     * From here on, the keys have no "mtp.core" prefix and are used as these short dotted names.
     */
    public static final String PACKAGE_MANAGEMENT = "package.management";

    /**
     * Matches schemaManagement, which returns a shared Message with this key.
     */
    public static final String SCHEMA_MANAGEMENT = "schema.management";

    /**
     * Matches systemManagement.
     */
    public static final String SYSTEM_MANAGEMENT = "system.management";

    /**
     * Matches tenancyManagement.
     */
    public static final String TENANCY_MANAGEMENT = "tenancy.management";

    /**
     * Matches trellisAdministrator.
     */
    public static final String TRELLIS_ADMINISTRATOR = "trellis.administrator";

    /**
     * Matches trellisAdministratorGroup; it is a separate key, not an entry under the one above.
     */
    public static final String TRELLIS_ADMINISTRATOR_GROUP = "trellis.administrator.group";

    /**
     * Matches trellisAdministratorGroupDescription.
     */
    public static final String TRELLIS_ADMINISTRATOR_GROUP_DESCRIPTION = "trellis.administrator.group.description";

    /**
     * Its Message twin is declared last in the class, just above userManagement.
     */
    public static final String USER_MANAGEMENT = "user.management";
    /**
     * Each Message below is built once, when MessageUtil is initialized. Each holds only a key, so
     * getLocalizationParameters returns null for all of them. Their keys have no "mtp." prefix, so
     * they differ in form from the String constants above.
     */
    private static final Message MESSAGE_ADMIN = new Message("admin");;
    /**
     * Returned by coreActionsCreate. Like every static final here, it is assigned during class
     * initialization, in textual order, and that initialization completes before any outside
     * caller can reach it.
     */
    private static final Message MESSAGE_CORE_ACTIONS_CREATE = new Message("core.actions.create");;
    private static final Message MESSAGE_CORE_ACTIONS_DELETE = new Message("core.actions.delete");;
    private static final Message MESSAGE_CORE_ACTIONS_READ = new Message("core.actions.read");;
    private static final Message MESSAGE_CORE_ACTIONS_UPDATE = new Message("core.actions.update");;
    /**
     * The actionsets keys repeat the create, delete, read and update pattern of the actions keys;
     * each is returned by a coreActionsets accessor.
     */
    private static final Message MESSAGE_CORE_ACTIONSETS_CREATE = new Message("core.actionsets.create");;
    private static final Message MESSAGE_CORE_ACTIONSETS_DELETE = new Message("core.actionsets.delete");;
    private static final Message MESSAGE_CORE_ACTIONSETS_READ = new Message("core.actionsets.read");;
    private static final Message MESSAGE_CORE_ACTIONSETS_UPDATE = new Message("core.actionsets.update");;
    /**
     * The applications group follows the same four-verb pattern.
     */
    private static final Message MESSAGE_CORE_APPLICATIONS_CREATE = new Message("core.applications.create");;
    private static final Message MESSAGE_CORE_APPLICATIONS_DELETE = new Message("core.applications.delete");;
    private static final Message MESSAGE_CORE_APPLICATIONS_READ = new Message("core.applications.read");;
    private static final Message MESSAGE_CORE_APPLICATIONS_UPDATE = new Message("core.applications.update");;
    /**
     * The only capabilities key, so coreCapabilitiesRead is the only capabilities accessor.
     */
    private static final Message MESSAGE_CORE_CAPABILITIES_READ = new Message("core.capabilities.read");;
    /**
     * The commandactions group of four; its accessors begin coreCommandactions.
     */
    private static final Message MESSAGE_CORE_COMMANDACTIONS_CREATE = new Message("core.commandactions.create");;
    private static final Message MESSAGE_CORE_COMMANDACTIONS_DELETE = new Message("core.commandactions.delete");;
    private static final Message MESSAGE_CORE_COMMANDACTIONS_READ = new Message("core.commandactions.read");;
    private static final Message MESSAGE_CORE_COMMANDACTIONS_UPDATE = new Message("core.commandactions.update");;
    /**
     * The commands group of four, distinct from commandactions above.
     */
    private static final Message MESSAGE_CORE_COMMANDS_CREATE = new Message("core.commands.create");;
    private static final Message MESSAGE_CORE_COMMANDS_DELETE = new Message("core.commands.delete");;
    private static final Message MESSAGE_CORE_COMMANDS_READ = new Message("core.commands.read");;
    private static final Message MESSAGE_CORE_COMMANDS_UPDATE = new Message("core.commands.update");;
    /**
     * The effectiveschema group of four; "effectiveschema" is a single segment.
     */
    private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_CREATE = new Message("core.effectiveschema.create");;
    private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_DELETE = new Message("core.effectiveschema.delete");;
    private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_READ = new Message("core.effectiveschema.read");;
    private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_UPDATE = new Message("core.effectiveschema.update");;
    /**
     * Emails have a create key and a sendtestemail key but no read, update or delete key.
     */
    private static final Message MESSAGE_CORE_EMAILS_CREATE = new Message("core.emails.create");;
    /**
     * Returned by coreEmailsSendtestemail; "sendtestemail" is one segment, so only its first
     * letter is capitalized.
     */
    private static final Message MESSAGE_CORE_EMAILS_SENDTESTEMAIL = new Message("core.emails.sendtestemail");;
    /**
     * The last segment of these event keys starts with a capital letter and is kept as written. A
     * key that differs only in letter case is a different string.
     */
    private static final Message MESSAGE_CORE_EVENTS_READ_APPLICATION = new Message("core.events.read.Application");;
    /**
     * Returned by coreEventsReadAudit.
     */
    private static final Message MESSAGE_CORE_EVENTS_READ_AUDIT = new Message("core.events.read.Audit");;
    /**
     * "AuthAndUserProfile" keeps its inner capitals in the key, while
     * coreEventsReadAuthanduserprofile lower-cases them in the accessor name; the key, not the
     * name, is what must match.
     */
    private static final Message MESSAGE_CORE_EVENTS_READ_AUTHANDUSERPROFILE = new Message("core.events.read.AuthAndUserProfile");;
    private static final Message MESSAGE_CORE_EVENTS_READ_DEVICE = new Message("core.events.read.Device");;
    /**
     * "System" and "SystemAdmin" on the next line are separate keys; neither is a dotted parent of
     * the other.
     */
    private static final Message MESSAGE_CORE_EVENTS_READ_SYSTEM = new Message("core.events.read.System");;
    private static final Message MESSAGE_CORE_EVENTS_READ_SYSTEMADMIN = new Message("core.events.read.SystemAdmin");;
    /**
     * The filemanager group of four.
     */
    private static final Message MESSAGE_CORE_FILEMANAGER_CREATE = new Message("core.filemanager.create");;
    private static final Message MESSAGE_CORE_FILEMANAGER_DELETE = new Message("core.filemanager.delete");;
    private static final Message MESSAGE_CORE_FILEMANAGER_READ = new Message("core.filemanager.read");;
    private static final Message MESSAGE_CORE_FILEMANAGER_UPDATE = new Message("core.filemanager.update");;
    /**
     * Import has only a create key.
     */
    private static final Message MESSAGE_CORE_IMPORT_CREATE = new Message("core.import.create");;
    private static final Message MESSAGE_CORE_JOBS_CREATE = new Message("core.jobs.create");;
    private static final Message MESSAGE_CORE_JOBS_DELETE = new Message("core.jobs.delete");;
    private static final Message MESSAGE_CORE_JOBS_READ = new Message("core.jobs.read");;
    /**
     * The manage group of four.
     */
    private static final Message MESSAGE_CORE_MANAGE_CREATE = new Message("core.manage.create");;
    private static final Message MESSAGE_CORE_MANAGE_DELETE = new Message("core.manage.delete");;
    private static final Message MESSAGE_CORE_MANAGE_READ = new Message("core.manage.read");;
    private static final Message MESSAGE_CORE_MANAGE_UPDATE = new Message("core.manage.update");;
    /**
     * The metadatadefinitions group of four.
     */
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_CREATE = new Message("core.metadatadefinitions.create");;
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_DELETE = new Message("core.metadatadefinitions.delete");;
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_READ = new Message("core.metadatadefinitions.read");;
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_UPDATE = new Message("core.metadatadefinitions.update");;
    /**
     * The three exception keys hold no value, so the feature name or user name involved is not
     * part of the Message.
     */
    private static final Message MESSAGE_CORE_MISSING_FEATURENAME_EXCEPTION = new Message("core.missing.featurename.exception");;
    private static final Message MESSAGE_CORE_MISSING_USERNAME_EXCEPTION = new Message("core.missing.username.exception");;
    /**
     * "notfound" is a single segment here, so the accessor is coreNotfoundUsernameException, not
     * coreNotFoundUsernameException.
     */
    private static final Message MESSAGE_CORE_NOTFOUND_USERNAME_EXCEPTION = new Message("core.notfound.username.exception");;
    /**
     * The permissions group of four.
     */
    private static final Message MESSAGE_CORE_PERMISSIONS_CREATE = new Message("core.permissions.create");;
    private static final Message MESSAGE_CORE_PERMISSIONS_DELETE = new Message("core.permissions.delete");;
    private static final Message MESSAGE_CORE_PERMISSIONS_READ = new Message("core.permissions.read");;
    private static final Message MESSAGE_CORE_PERMISSIONS_UPDATE = new Message("core.permissions.update");;
    /**
     * Plugins have eight keys: the usual four verbs plus disable, enable, start and stop.
     */
    private static final Message MESSAGE_CORE_PLUGINS_CREATE = new Message("core.plugins.create");;
    private static final Message MESSAGE_CORE_PLUGINS_DELETE = new Message("core.plugins.delete");;
    private static final Message MESSAGE_CORE_PLUGINS_DISABLE = new Message("core.plugins.disable");;
    private static final Message MESSAGE_CORE_PLUGINS_ENABLE = new Message("core.plugins.enable");;
    private static final Message MESSAGE_CORE_PLUGINS_READ = new Message("core.plugins.read");;
    private static final Message MESSAGE_CORE_PLUGINS_START = new Message("core.plugins.start");;
    private static final Message MESSAGE_CORE_PLUGINS_STOP = new Message("core.plugins.stop");;
    private static final Message MESSAGE_CORE_PLUGINS_UPDATE = new Message("core.plugins.update");;
    /**
     * Queue listeners have create and read keys only.
     */
    private static final Message MESSAGE_CORE_QUEUELISTENERS_CREATE = new Message("core.queuelisteners.create");;
    private static final Message MESSAGE_CORE_QUEUELISTENERS_READ = new Message("core.queuelisteners.read");;
    /**
     * The queues group of four.
     */
    private static final Message MESSAGE_CORE_QUEUES_CREATE = new Message("core.queues.create");;
    private static final Message MESSAGE_CORE_QUEUES_DELETE = new Message("core.queues.delete");;
    private static final Message MESSAGE_CORE_QUEUES_READ = new Message("core.queues.read");;
    private static final Message MESSAGE_CORE_QUEUES_UPDATE = new Message("core.queues.update");;
    /**
     * The registry group of four.
     */
    private static final Message MESSAGE_CORE_REGISTRY_CREATE = new Message("core.registry.create");;
    private static final Message MESSAGE_CORE_REGISTRY_DELETE = new Message("core.registry.delete");;
    private static final Message MESSAGE_CORE_REGISTRY_READ = new Message("core.registry.read");;
    private static final Message MESSAGE_CORE_REGISTRY_UPDATE = new Message("core.registry.update");;
    /**
     * The rolepermissiongrants group of four.
     */
    private static final Message MESSAGE_CORE_ROLEPERMISSIONGRANTS_CREATE = new Message("core.rolepermissiongrants.create");;
    private static final Message MESSAGE_CORE_ROLEPERMISSIONGRANTS_DELETE = new Message("core.rolepermissiongrants.delete");;
    private static final Message MESSAGE_CORE_ROLEPERMISSIONGRANTS_READ = new Message("core.rolepermissiongrants.read");;
    private static final Message MESSAGE_CORE_ROLEPERMISSIONGRANTS_UPDATE = new Message("core.rolepermissiongrants.update");;
    /**
     * The roles group of four.
     */
    private static final Message MESSAGE_CORE_ROLES_CREATE = new Message("core.roles.create");;
    private static final Message MESSAGE_CORE_ROLES_DELETE = new Message("core.roles.delete");;
    private static final Message MESSAGE_CORE_ROLES_READ = new Message("core.roles.read");;
    private static final Message MESSAGE_CORE_ROLES_UPDATE = new Message("core.roles.update");;
    /**
     * The only smsmessages key; coreSmsmessagesSendtestsms returns it.
     */
    private static final Message MESSAGE_CORE_SMSMESSAGES_SENDTESTSMS = new Message("core.smsmessages.sendtestsms");;
    /**
     * The tenants group of four.
     */
    private static final Message MESSAGE_CORE_TENANTS_CREATE = new Message("core.tenants.create");;
    private static final Message MESSAGE_CORE_TENANTS_DELETE = new Message("core.tenants.delete");;
    private static final Message MESSAGE_CORE_TENANTS_READ = new Message("core.tenants.read");;
    private static final Message MESSAGE_CORE_TENANTS_UPDATE = new Message("core.tenants.update");;
    /**
     * The topics group of four, the last of the first core block.
     */
    private static final Message MESSAGE_CORE_TOPICS_CREATE = new Message("core.topics.create");;
    private static final Message MESSAGE_CORE_TOPICS_DELETE = new Message("core.topics.delete");;
    private static final Message MESSAGE_CORE_TOPICS_READ = new Message("core.topics.read");;
    private static final Message MESSAGE_CORE_TOPICS_UPDATE = new Message("core.topics.update");;

   /** Message key constants for localization. */

   // localization keys for errors
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_EXPRESSION_JSON_POINTER_INVALID =
         new Message("mtp.core.error.schema.expression.json.pointer.invalid");
   /**
    * The schema and security keys from here down to the privileges key have no String twin at the
    * top of the class; they exist only as Message constants.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_PROCESSING_FAILED =
         new Message("mtp.core.error.schema.processing.failed");
   /**
    * "dif" is kept as written, both in the key and in the accessor
    * mtpCoreErrorSchemaPutFinalDifFailed.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_PUT_FINAL_DIF_FAILED =
         new Message("mtp.core.error.schema.put.final.dif.failed");
   /**
    * The key-only form. mtpCoreErrorSchemaUnableToFindSpecificSchema and
    * mtpCoreErrorSchemaUnableToFindSchemaLocation add values under longer keys.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_UNABLE_TO_FIND_SCHEMA =
         new Message("mtp.core.error.schema.unable.to.find.schema");
   /**
    * Returned by mtpCoreErrorSchemaUpdateFailed.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_UPDATE_FAILED =
         new Message("mtp.core.error.schema.update.failed");
   /**
    * "ipv4cidr" and "ipv6cidr" are single segments, so the accessors are named Ipv4cidrInvalid and
    * Ipv6cidrInvalid.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_IPV4CIDR_INVALID =
         new Message("mtp.core.error.schema.validation.ipv4cidr.invalid");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_IPV6CIDR_INVALID =
         new Message("mtp.core.error.schema.validation.ipv6cidr.invalid");
   /**
    * Returned by mtpCoreErrorSchemaValidationMissingSchema; it names no schema.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MISSING_SCHEMA =
         new Message("mtp.core.error.schema.validation.missing.schema");
   /**
    * The five modifier keys (calculatedread, conflict, final, invalid, transient) each have a
    * key-only accessor.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_CALCULATEDREAD =
         new Message("mtp.core.error.schema.validation.modifier.calculatedread");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_CONFLICT =
         new Message("mtp.core.error.schema.validation.modifier.conflict");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_FINAL =
         new Message("mtp.core.error.schema.validation.modifier.final");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_INVALID =
         new Message("mtp.core.error.schema.validation.modifier.invalid");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MODIFIER_TRANSIENT =
         new Message("mtp.core.error.schema.validation.modifier.transient");
   /**
    * Returned by mtpCoreErrorSchemaValidationReadonlyInvalid.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_READONLY_INVALID =
         new Message("mtp.core.error.schema.validation.readonly.invalid");
   /**
    * Returned by mtpCoreErrorSchemaValidationRecursiveSchema.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_RECURSIVE_SCHEMA =
         new Message("mtp.core.error.schema.validation.recursive.schema");
   /**
    * "missingmembers" is one segment; the members that are missing are not carried.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_REQUIRED_MISSINGMEMBERS =
         new Message("mtp.core.error.schema.validation.required.missingmembers");
   /**
    * Returned by mtpCoreErrorSchemaValidationTitleFormat; the related title.invalid.property key
    * is built by a factory with one value.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_TITLE_FORMAT =
         new Message("mtp.core.error.schema.validation.title.format");
   /**
    * The security keys carry no values, so the invalid-credentials text cannot name the account
    * involved.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_CREDENTIALS =
         new Message("mtp.core.error.security.invalid.credentials");
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_PASSWORD_COMPLEXITY =
      new Message("mtp.core.error.security.invalid.password.complexity");
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_CHANGE =
      new Message("mtp.core.error.security.password.change");
   /**
    * Returned by mtpCoreErrorSecurityPasswordResetLinkExpired.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_RESET_LINK_EXPIRED =
      new Message("mtp.core.error.security.password.reset.link.expired");
   /**
    * Returned by mtpCoreErrorSecurityPrivileges; it ends the block that has no String twins.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_PRIVILEGES =
         new Message("mtp.core.error.security.privileges");
   /**
    * From here through the SMS sender key, each key also exists as a String constant near the top
    * of the class; renaming a key in only one place leaves the two forms naming different entries.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_CANNOT_CREATE_RELATIONSHIP =
         new Message("mtp.core.error.service.cannot.create.relationship");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_CANNOT_UPDATE_RELATIONSHIP =
         new Message("mtp.core.error.service.cannot.update.relationship");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DEFINITION_CREATE_FAILED =
         new Message("mtp.core.error.service.definition.create.failed");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND =
         new Message("mtp.core.error.service.definition.not.found");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_BUILTINPERMISSION =
         new Message("mtp.core.error.service.delete.builtinpermission");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_BUILTINROLE =
         new Message("mtp.core.error.service.delete.builtinrole");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_GROUP =
         new Message("mtp.core.error.service.delete.group");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_PLATFORMROLE =
         new Message("mtp.core.error.service.delete.platformrole");
   /**
    * Same key as the MTP_CORE_ERROR_SERVICE_ENTITY_NOT_FOUND String.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_ENTITY_NOT_FOUND =
         new Message("mtp.core.error.service.entity.not.found");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_HANDLER_BEAN_NOT_FOUND =
         new Message("mtp.core.error.service.handler.bean.not.found");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_PROJECTIONS_ERROR =
         new Message("mtp.core.error.service.projections.error");
   /**
    * Same key as the MTP_CORE_ERROR_SERVICE_TENANT_PROGRAMMATICNAME_DUPLICATE String.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_TENANT_PROGRAMMATICNAME_DUPLICATE =
         new Message("mtp.core.error.service.tenant.programmaticname.duplicate");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_TENANT_USERNAME_DUPLICATE =
         new Message("mtp.core.error.service.tenant.username.duplicate");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINGROUP =
         new Message("mtp.core.error.service.update.builtingroup");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINPERMISSION =
         new Message("mtp.core.error.service.update.builtinpermission");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINROLE =
         new Message("mtp.core.error.service.update.builtinrole");
   /**
    * Same key as the MTP_CORE_ERROR_SERVICE_USER_DELETE_LASTPLATFORMUSER String.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_USER_DELETE_LASTPLATFORMUSER =
         new Message("mtp.core.error.service.user.delete.lastplatformuser");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_USER_NAME_MISSING =
         new Message("mtp.core.error.service.user.name.missing");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_USER_NODE_MISSING =
         new Message("mtp.core.error.service.user.node.missing");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_USER_PASSWORD_MISSING =
         new Message("mtp.core.error.service.user.password.missing");
   private static final Message MESSAGE_MTP_CORE_ERROR_SIGN_VALIDATION_FAILED =
         new Message("mtp.core.error.sign.validation.failed");
   /**
    * The SMS Message constants cover only the keys without values; invalid.provider and
    * missing.specific.provider are built by factories instead.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SMS_CONFIGURATION_ERROR =
         new Message("mtp.core.error.sms.configuration.error");
   private static final Message MESSAGE_MTP_CORE_ERROR_SMS_MALFORMED_MESSAGE =
         new Message("mtp.core.error.sms.malformed.message");
   private static final Message MESSAGE_MTP_CORE_ERROR_SMS_MISSING_MESSAGE =
         new Message("mtp.core.error.sms.missing.message");
   private static final Message MESSAGE_MTP_CORE_ERROR_SMS_MISSING_PARAMETER =
         new Message("mtp.core.error.sms.missing.parameter");
   private static final Message MESSAGE_MTP_CORE_ERROR_SMS_MISSING_PROVIDER =
         new Message("mtp.core.error.sms.missing.provider");
   private static final Message MESSAGE_MTP_CORE_ERROR_SMS_SENDER_FAILED =
         new Message("mtp.core.error.sms.sender.failed");
   /**
    * This key uses hyphens inside its last segment, unlike its dotted neighbours. The key string
    * is all a Message carries, so the text must stay exactly as written even though the constant
    * name uses underscores.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_CONFIGURATION_ALREADY_EXISTS =
         new Message("mtp.core.error.system.configuration-already-exists");
   /**
    * Same key as the MTP_CORE_ERROR_SYSTEM_CONSTRAINT_VIOLATION String.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_CONSTRAINT_VIOLATION =
         new Message("mtp.core.error.system.constraint.violation");
   /**
    * Returned by mtpCoreErrorSystemInitializing.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_INITIALIZING =
         new Message("mtp.core.error.system.initializing");
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_METHOD_NOT_ALLOWED =
         new Message("mtp.core.error.system.method.not.allowed");
   /**
    * This key also uses hyphens within a segment, so the constant name cannot be turned back into
    * the key by swapping underscores for dots.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_MISSING_PASSWORD_RULE_TYPE =
         new Message("mtp.core.error.system.missing-password-rule-type");
   /**
    * Sits under "system" although it contains "schema.validation", so it is distinct from the
    * schema validation keys above.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_SCHEMA_VALIDATION_ERROR =
         new Message("mtp.core.error.system.schema.validation.error");
   /**
    * Returned by mtpCoreErrorSystemUnavailable.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_UNAVAILABLE =
         new Message("mtp.core.error.system.unavailable");
   /**
    * Returned by mtpCoreErrorTemplateInvalidTemplate.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_TEMPLATE_INVALID_TEMPLATE =
         new Message("mtp.core.error.template.invalid.template");
   /**
    * The tenant keys, each returned by a mtpCoreErrorTenant accessor.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_TENANT_ADDING_DEFAULT_USER_FAILED =
         new Message("mtp.core.error.tenant.adding.default.user.failed");
   private static final Message MESSAGE_MTP_CORE_ERROR_TENANT_DELETE_NOT_ALLOWED =
         new Message("mtp.core.error.tenant.delete.not.allowed");
   private static final Message MESSAGE_MTP_CORE_ERROR_TENANT_INVALID_PARENT =
         new Message("mtp.core.error.tenant.invalid.parent");
   private static final Message MESSAGE_MTP_CORE_ERROR_TENANT_PARENT_CHILD_RELATIONSHIP_DELETE_FAILED =
         new Message("mtp.core.error.tenant.parent.child.relationship.delete.failed");
   private static final Message MESSAGE_MTP_CORE_ERROR_TENANT_UPDATE_NOT_ALLOWED =
         new Message("mtp.core.error.tenant.update.not.allowed");
   /**
    * Returned by mtpCoreErrorTopicInvalidWebsocketSession.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_TOPIC_INVALID_WEBSOCKET_SESSION =
         new Message("mtp.core.error.topic.invalid.websocket.session");
   private static final Message MESSAGE_MTP_CORE_ERROR_TOPIC_UNABLE_FIND_TOPIC =
         new Message("mtp.core.error.topic.unable.find.topic");
   /**
    * The trust keys, each returned by a mtpCoreErrorTrust accessor.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_TRUST_CERT_ADD =
         new Message("mtp.core.error.trust.cert.add");
   private static final Message MESSAGE_MTP_CORE_ERROR_TRUST_CERT_DELETE =
         new Message("mtp.core.error.trust.cert.delete");
   private static final Message MESSAGE_MTP_CORE_ERROR_TRUST_CERT_NOT_ALLOWED =
         new Message("mtp.core.error.trust.cert.not.allowed");
   private static final Message MESSAGE_MTP_CORE_ERROR_TRUST_LOAD =
         new Message("mtp.core.error.trust.load");
   private static final Message MESSAGE_MTP_CORE_ERROR_TRUST_SAVE =
         new Message("mtp.core.error.trust.save");
   /**
    * Returned by mtpCoreErrorUpgraderParserDefinition.
    */
   private static final Message MESSAGE_MTP_CORE_ERROR_UPGRADER_PARSER_DEFINITION =
         new Message("mtp.core.error.upgrader.parser.definition");
   /**
    * Returned by mtpCorePasswordRecoverySubject.
    */
   private static final Message MESSAGE_MTP_CORE_PASSWORD_RECOVERY_SUBJECT =
         new Message("mtp.core.password.recovery.subject");
   /**
    * The last segment here is "prefix-text" with a hyphen, not a further dot-separated level.
    */
   private static final Message MESSAGE_MTP_CORE_PASSWORD_RECOVERY_TEMPLATE_PREFIX_TEXT =
         new Message("mtp.core.password.recovery.template.prefix-text");

   /**
    * These progress-page keys are not grouped under the error prefix above them. The key segments,
    * not the order of the constants, determine how they relate.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_DONE_STEPS =
      new Message("mtp.core.init.progress.page.done.steps");
   /**
    * Declared after done.steps, while the String constants list current.step first; declaration
    * order has no effect on any key.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_CURRENT_STEP =
      new Message("mtp.core.init.progress.page.current.step");
   /**
    * Returned by mtpCoreInitProgressPageHeader.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_HEADER =
      new Message("mtp.core.init.progress.page.header");
   /**
    * Returned by mtpCoreInitProgressPageTitle.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_TITLE =
      new Message("mtp.core.init.progress.page.title");
   /**
    * Returned by mtpCoreInitProgressPageTotalSteps.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_TOTAL_STEPS =
      new Message("mtp.core.init.progress.page.total.steps");

   /**
    * These keys have no "core." or "mtp.core." prefix. Their first segment is the whole namespace.
    */
   private static final Message MESSAGE_TRELLIS_ADMINISTRATOR =
         new Message("trellis.administrator");
   /**
    * "trellis.administrator.group" is a longer key, not a child entry of "trellis.administrator";
    * each is looked up by its full text.
    */
   private static final Message MESSAGE_TRELLIS_ADMINISTRATOR_GROUP =
         new Message("trellis.administrator.group");
   private static final Message MESSAGE_TRELLIS_ADMINISTRATOR_GROUP_DESCRIPTION =
         new Message("trellis.administrator.group.description");
   /**
    * Returned by tenancyManagement.
    */
   private static final Message MESSAGE_TENANCY_MANAGEMENT =
         new Message("tenancy.management");
   /**
    * Returned by schemaManagement.
    */
   private static final Message MESSAGE_SCHEMA_MANAGEMENT =
         new Message("schema.management");
   /**
    * Returned by packageManagement.
    */
   private static final Message MESSAGE_PACKAGE_MANAGEMENT =
         new Message("package.management");
   /**
    * Returned by systemManagement.
    */
   private static final Message MESSAGE_SYSTEM_MANAGEMENT =
         new Message("system.management");

   /**
    * Declared ahead of the other init-step constants. Its last segment is all lower case, like
    * "initializing", while most others in the group keep camel case.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_CLEANUP =
      new Message("mtp.core.init.steps.cleanup");
   /**
    * Several init step keys keep mixed case in their last segment, for example
    * "addHotDeployPackages". The key text is case sensitive as a Java string, so the capitals must
    * be preserved.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_ADDHOTDEPLOYPACKAGES =
      new Message("mtp.core.init.steps.addHotDeployPackages");
   /**
    * Returned by mtpCoreInitStepsInitializing.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_INITIALIZING =
      new Message("mtp.core.init.steps.initializing");
   /**
    * Returned by mtpCoreInitStepsOnetimeinitialization.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_ONETIMEINITIALIZATION =
      new Message("mtp.core.init.steps.oneTimeInitialization");
   /**
    * Returned by mtpCoreInitStepsInitmetadatadefinitionscache.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_INITMETADATADEFINITIONSCACHE =
      new Message("mtp.core.init.steps.initMetaDataDefinitionsCache");
   /**
    * Returned by mtpCoreInitStepsStartscheduler.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_STARTSCHEDULER =
      new Message("mtp.core.init.steps.startScheduler");
   /**
    * Returned by mtpCoreInitStepsWaitfordbtobeready.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_WAITFORDBTOBEREADY =
      new Message("mtp.core.init.steps.waitForDBToBeReady");
   /**
    * Returned by mtpCoreInitStepsUpgradefailure.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_UPGRADEFAILURE =
      new Message("mtp.core.init.steps.upgradeFailure");
   /**
    * Returned by mtpCoreInitStepsUpgradestop.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_UPGRADESTOP =
      new Message("mtp.core.init.steps.upgradeStop");

    /**
     * Key-only constants returned by the accessors below. The mtp.core.error.* keys are the codes
     * that MtpCoreError gives for the same errors, the licensing keys are those of
     * com.valtarex.mtp.core.module.licensing.util.MessageUtil, and the rest follow the key pattern
     * of their neighbours.
     */
    // 'core.*' permission keys
    private static final Message MESSAGE_CORE_TRUSTCERTIFICATES_CREATE = new Message("core.trustcertificates.create");
    /**
     * The trustcertificates group of four, returned by the coreTrustcertificates accessors.
     */
    private static final Message MESSAGE_CORE_TRUSTCERTIFICATES_DELETE = new Message("core.trustcertificates.delete");
    private static final Message MESSAGE_CORE_TRUSTCERTIFICATES_READ = new Message("core.trustcertificates.read");
    private static final Message MESSAGE_CORE_TRUSTCERTIFICATES_UPDATE = new Message("core.trustcertificates.update");
    /**
     * The usergroupmembers group of four.
     */
    private static final Message MESSAGE_CORE_USERGROUPMEMBERS_CREATE = new Message("core.usergroupmembers.create");
    private static final Message MESSAGE_CORE_USERGROUPMEMBERS_DELETE = new Message("core.usergroupmembers.delete");
    private static final Message MESSAGE_CORE_USERGROUPMEMBERS_READ = new Message("core.usergroupmembers.read");
    private static final Message MESSAGE_CORE_USERGROUPMEMBERS_UPDATE = new Message("core.usergroupmembers.update");
    /**
     * The usergrouproleassignments group of four; the whole resource name is one segment.
     */
    private static final Message MESSAGE_CORE_USERGROUPROLEASSIGNMENTS_CREATE = new Message("core.usergrouproleassignments.create");
    private static final Message MESSAGE_CORE_USERGROUPROLEASSIGNMENTS_DELETE = new Message("core.usergrouproleassignments.delete");
    private static final Message MESSAGE_CORE_USERGROUPROLEASSIGNMENTS_READ = new Message("core.usergrouproleassignments.read");
    private static final Message MESSAGE_CORE_USERGROUPROLEASSIGNMENTS_UPDATE = new Message("core.usergrouproleassignments.update");
    /**
     * The usergroups group of four.
     */
    private static final Message MESSAGE_CORE_USERGROUPS_CREATE = new Message("core.usergroups.create");
    private static final Message MESSAGE_CORE_USERGROUPS_DELETE = new Message("core.usergroups.delete");
    private static final Message MESSAGE_CORE_USERGROUPS_READ = new Message("core.usergroups.read");
    private static final Message MESSAGE_CORE_USERGROUPS_UPDATE = new Message("core.usergroups.update");
    /**
     * The users keys: the four usual verbs plus getfeaturepermissions.
     */
    private static final Message MESSAGE_CORE_USERS_CREATE = new Message("core.users.create");
    private static final Message MESSAGE_CORE_USERS_DELETE = new Message("core.users.delete");
    /**
     * Returned by coreUsersGetfeaturepermissions.
     */
    private static final Message MESSAGE_CORE_USERS_GETFEATUREPERMISSIONS = new Message("core.users.getfeaturepermissions");
    private static final Message MESSAGE_CORE_USERS_READ = new Message("core.users.read");
    private static final Message MESSAGE_CORE_USERS_UPDATE = new Message("core.users.update");
    /**
     * wstopiclisteners has addfilter as well as the four usual verbs.
     */
    private static final Message MESSAGE_CORE_WSTOPICLISTENERS_ADDFILTER = new Message("core.wstopiclisteners.addfilter");
    private static final Message MESSAGE_CORE_WSTOPICLISTENERS_CREATE = new Message("core.wstopiclisteners.create");
    private static final Message MESSAGE_CORE_WSTOPICLISTENERS_DELETE = new Message("core.wstopiclisteners.delete");
    private static final Message MESSAGE_CORE_WSTOPICLISTENERS_READ = new Message("core.wstopiclisteners.read");
    private static final Message MESSAGE_CORE_WSTOPICLISTENERS_UPDATE = new Message("core.wstopiclisteners.update");

    // keys without a prefix
    private static final Message MESSAGE_DATA_IMPORT = new Message("data.import");
    /**
     * "file.management" has no mtp.core prefix, like "data.import" just above it.
     */
    private static final Message MESSAGE_FILE_MANAGEMENT = new Message("file.management");

    // 'mtp.core.appmanager.*' progress keys
    private static final Message MESSAGE_MTP_CORE_APPMANAGER_CHECKING_APP_STORE = new Message("mtp.core.appmanager.checking-app-store");
    /**
     * Key-only appmanager steps. The downloading, installing and uninstalling steps take a value
     * and are built by factories instead.
     */
    private static final Message MESSAGE_MTP_CORE_APPMANAGER_STARTING_SERVICES = new Message("mtp.core.appmanager.starting-services");
    /**
     * Returned by mtpCoreAppmanagerVerifyingDependenciesToRemove.
     */
    private static final Message MESSAGE_MTP_CORE_APPMANAGER_VERIFYING_DEPENDENCIES_TO_REMOVE = new Message("mtp.core.appmanager.verifying-dependencies-to-remove");
    private static final Message MESSAGE_MTP_CORE_APPMANAGER_VERIFYING_MANIFEST = new Message("mtp.core.appmanager.verifying-manifest");
    /**
     * Returned by mtpCoreAppmanagerWaitingForAnotherInstall.
     */
    private static final Message MESSAGE_MTP_CORE_APPMANAGER_WAITING_FOR_ANOTHER_INSTALL = new Message("mtp.core.appmanager.waiting-for-another-install");

    // 'mtp-core-licensing.*' keys
    private static final Message MESSAGE_MTP_CORE_LICENSING_API_ERROR_ACTION_NAME_NOT_SPECIFIED_IN_HANDLER = new Message("mtp-core-licensing.api.error.action-name-not-specified-in-handler");
    /**
     * The licensing keys start with the hyphenated segment "mtp-core-licensing", which the
     * accessor names turn into mtpCoreLicensing.
     */
    private static final Message MESSAGE_MTP_CORE_LICENSING_API_ERROR_EXTENDED_PATH_NOT_SPECIFIED_IN_HANDLER = new Message("mtp-core-licensing.api.error.extended-path-not-specified-in-handler");
    private static final Message MESSAGE_MTP_CORE_LICENSING_API_ERROR_MISSING_HANDLER_PARAMETER = new Message("mtp-core-licensing.api.error.missing-handler-parameter");
    /**
     * The enforcement keys, each returned by a mtpCoreLicensingEnforcementError accessor.
     */
    private static final Message MESSAGE_MTP_CORE_LICENSING_ENFORCEMENT_ERROR_FEATURES_NOT_INITIALIZED = new Message("mtp-core-licensing.enforcement.error.features-not-initialized");
    private static final Message MESSAGE_MTP_CORE_LICENSING_ENFORCEMENT_ERROR_GRACE_PERIOD_EXCEEDED = new Message("mtp-core-licensing.enforcement.error.grace-period-exceeded");
    private static final Message MESSAGE_MTP_CORE_LICENSING_ENFORCEMENT_ERROR_LICENSING_CONFIGURATION_NOT_INITIALIZED = new Message("mtp-core-licensing.enforcement.error.licensing-configuration-not-initialized");
    /**
     * "invalid-feature-count" is one hyphenated segment; its accessor is
     * mtpCoreLicensingServiceErrorInvalidFeatureCount and carries no count.
     */
    private static final Message MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_INVALID_FEATURE_COUNT = new Message("mtp-core-licensing.service.error.invalid-feature-count");
    private static final Message MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_LICENSE_EXCEEDED = new Message("mtp-core-licensing.service.error.license-exceeded");
    private static final Message MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_MISSING_ACTION_ID = new Message("mtp-core-licensing.service.error.missing-action-id");
    private static final Message MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_MISSING_ACTION_PARAMETERS = new Message("mtp-core-licensing.service.error.missing-action-parameters");
    private static final Message MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_MISSING_FEATURE_COUNT = new Message("mtp-core-licensing.service.error.missing-feature-count");

    // 'mtp.core.error.*' keys
    private static final Message MESSAGE_MTP_CORE_ERROR_ACTIVATION_LICENSE_NOT_FOUND = new Message("mtp.core.error.activation.license.not.found");
    /**
     * The activation keys, each returned by a mtpCoreErrorActivation accessor.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_ACTIVATION_LICENSE_NOT_VALID = new Message("mtp.core.error.activation.license.not.valid");
    private static final Message MESSAGE_MTP_CORE_ERROR_ACTIVATION_NOT_PERFORMED = new Message("mtp.core.error.activation.not.performed");
    private static final Message MESSAGE_MTP_CORE_ERROR_APP_ADD_FAILED = new Message("mtp.core.error.app.add.failed");
    /**
     * Returned by mtpCoreErrorDatabaseDuplicateKey; the duplicated key value is not carried.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_DATABASE_DUPLICATE_KEY = new Message("mtp.core.error.database.duplicate.key");
    /**
     * "execution.timeout" and the plain "timeout" on the next line are different keys, each with
     * its own accessor.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_DATABASE_EXECUTION_TIMEOUT = new Message("mtp.core.error.database.execution.timeout");
    private static final Message MESSAGE_MTP_CORE_ERROR_DATABASE_TIMEOUT = new Message("mtp.core.error.database.timeout");
    /**
     * The dataloader key-only messages; the dataloader keys that take a value are built by
     * factories.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_DATALOADER_INVALID_MATCHMAKER = new Message("mtp.core.error.dataloader.invalid.matchmaker");
    private static final Message MESSAGE_MTP_CORE_ERROR_DATALOADER_PARSER_DESCRIPTOR = new Message("mtp.core.error.dataloader.parser.descriptor");
    private static final Message MESSAGE_MTP_CORE_ERROR_DATALOADER_REPLACE_EXTRAMATCH = new Message("mtp.core.error.dataloader.replace.extramatch");
    private static final Message MESSAGE_MTP_CORE_ERROR_DATALOADER_REPLACE_NOMATCH = new Message("mtp.core.error.dataloader.replace.nomatch");
    private static final Message MESSAGE_MTP_CORE_ERROR_EMAIL_MALFORMED_MESSAGE = new Message("mtp.core.error.email.malformed.message");
    private static final Message MESSAGE_MTP_CORE_ERROR_EMAIL_MISSING_MESSAGE = new Message("mtp.core.error.email.missing.message");
    private static final Message MESSAGE_MTP_CORE_ERROR_EMAIL_MISSING_PARAMETER = new Message("mtp.core.error.email.missing.parameter");
    /**
     * Hyphenated inside a dotted key, so its accessor is mtpCoreErrorEmailRegistryNotPopulated.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_EMAIL_REGISTRY_NOT_POPULATED = new Message("mtp.core.error.email.registry-not-populated");
    private static final Message MESSAGE_MTP_CORE_ERROR_EMAIL_SENDER_FAILED = new Message("mtp.core.error.email.sender.failed");
    private static final Message MESSAGE_MTP_CORE_ERROR_EMAIL_SERVER_CONFIGURATION_ALREADY_EXISTS = new Message("mtp.core.error.email.server.configuration.already.exists");
    private static final Message MESSAGE_MTP_CORE_ERROR_EXPORT_RECORD_FAILED = new Message("mtp.core.error.export.record.failed");
    private static final Message MESSAGE_MTP_CORE_ERROR_EXPORT_REQUEST_FAILED = new Message("mtp.core.error.export.request.failed");
    /**
     * The file keys, each returned by a mtpCoreErrorFile accessor.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_FILE_ADD_FAILED = new Message("mtp.core.error.file.add.failed");
    private static final Message MESSAGE_MTP_CORE_ERROR_FILE_DELETE_FAILED = new Message("mtp.core.error.file.delete.failed");
    private static final Message MESSAGE_MTP_CORE_ERROR_FILE_METADATA_PARSE = new Message("mtp.core.error.file.metadata.parse");
    private static final Message MESSAGE_MTP_CORE_ERROR_FILE_NOT_FOUND = new Message("mtp.core.error.file.not.found");
    /**
     * "gridfs" is one segment, giving mtpCoreErrorFileStoreGridfs.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_FILE_STORE_GRIDFS = new Message("mtp.core.error.file.store.gridfs");
    private static final Message MESSAGE_MTP_CORE_ERROR_FILE_UPDATE_FAILED = new Message("mtp.core.error.file.update.failed");
    private static final Message MESSAGE_MTP_CORE_ERROR_HTTP_MESSAGE_UNREADABLE = new Message("mtp.core.error.http.message.unreadable");
    /**
     * The HTTP status keys keep the code as their last segment, so the accessor names end in
     * digits, as in mtpCoreErrorHttpStatus400.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_400 = new Message("mtp.core.error.http.status.400");
    private static final Message MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_401 = new Message("mtp.core.error.http.status.401");
    private static final Message MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_403 = new Message("mtp.core.error.http.status.403");
    private static final Message MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_404 = new Message("mtp.core.error.http.status.404");
    private static final Message MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_405 = new Message("mtp.core.error.http.status.405");
    private static final Message MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_415 = new Message("mtp.core.error.http.status.415");
    private static final Message MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_500 = new Message("mtp.core.error.http.status.500");
    private static final Message MESSAGE_MTP_CORE_ERROR_INVALID_RELATIONSHIP_PATH = new Message("mtp.core.error.invalid.relationship.path");
    /**
     * Returned by mtpCoreErrorRegistryTypeForClassMissing, which is declared much later; a method
     * may read a static field declared anywhere in the class.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_TYPE_FOR_CLASS_MISSING = new Message("mtp.core.error.registry.type.for.class.missing");
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_TYPE_FOR_GLOBALS_NOT_ALLOWED = new Message("mtp.core.error.registry.type.for.globals.not.allowed");
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_TYPE_OR_INSTANCEID_FOR_INSTANCES_MISSING = new Message("mtp.core.error.registry.type.or.instanceid.for.instances.missing");
    private static final Message MESSAGE_MTP_CORE_ERROR_ROLE_PERMISSION_RELATIONSHIP_DELETE_FAILED = new Message("mtp.core.error.role.permission.relationship.delete.failed");
    /**
     * Returned by mtpCoreErrorSchemaDeleteFailed; the dependencies and instances variants are
     * built by factories with values.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_DELETE_FAILED = new Message("mtp.core.error.schema.delete.failed");

   /**
    * Utility class - do not instantiate
    */
   private MessageUtil() {

   }

   /**
    * Returns the shared constant, so two calls give the same instance and == between them is true.
    * Every caller holds the same Message and sees any change made to it.
    */
   public static final Message admin() {
      // "admin" is the only key in this class without a dot, so its accessor name is just that
      // single segment.
      return MESSAGE_ADMIN;
   }

   /**
    * Accessor names are derived from the key by dropping the dots and upper-casing the letter that
    * follows each one. For example, "core.actions.create" becomes coreActionsCreate.
    */
   public static final Message coreActionsCreate() {
      // The first call to this or any accessor initializes MessageUtil, which builds every static
      // Message in the class at once, not only this one.
      return MESSAGE_CORE_ACTIONS_CREATE;
   }

   /**
    * Returns the delete instance of the actions group, the same object on every call.
    */
   public static final Message coreActionsDelete() {
      return MESSAGE_CORE_ACTIONS_DELETE;
   }

   public static final Message coreActionsRead() {
      return MESSAGE_CORE_ACTIONS_READ;
   }

   public static final Message coreActionsUpdate() {
      return MESSAGE_CORE_ACTIONS_UPDATE;
   }

   /**
    * Only the first letter of each segment is upper-cased. "core.actionsets.create" therefore
    * becomes coreActionsetsCreate, not coreActionSetsCreate.
    */
   public static final Message coreActionsetsCreate() {
      // MessageUtil has only a private constructor, so it cannot be subclassed from outside this
      // file; the final on each static accessor adds nothing beyond that.
      return MESSAGE_CORE_ACTIONSETS_CREATE;
   }

   public static final Message coreActionsetsDelete() {
      return MESSAGE_CORE_ACTIONSETS_DELETE;
   }

   public static final Message coreActionsetsRead() {
      return MESSAGE_CORE_ACTIONSETS_READ;
   }

   public static final Message coreActionsetsUpdate() {
      return MESSAGE_CORE_ACTIONSETS_UPDATE;
   }

   /**
    * The applications constants are wrapped across two lines for length only. The accessor still
    * returns the single instance built for "core.applications.create".
    */
   public static final Message coreApplicationsCreate() {
      // Returns the shared create instance of the applications group.
      return MESSAGE_CORE_APPLICATIONS_CREATE;
   }

   public static final Message coreApplicationsDelete() {
      return MESSAGE_CORE_APPLICATIONS_DELETE;
   }

   public static final Message coreApplicationsRead() {
      return MESSAGE_CORE_APPLICATIONS_READ;
   }

   public static final Message coreApplicationsUpdate() {
      return MESSAGE_CORE_APPLICATIONS_UPDATE;
   }

   /**
    * Capabilities have a read key only. No create, update or delete constant exists for
    * "core.capabilities", so there is no accessor for them either.
    */
   public static final Message coreCapabilitiesRead() {
      // Returns the single capabilities instance; it carries no values.
      return MESSAGE_CORE_CAPABILITIES_READ;
   }

   /**
    * "core.commandactions.*" and "core.commands.*" are separate key families that differ only in
    * their middle segment. The accessor names keep them apart as Commandactions and Commands.
    */
   public static final Message coreCommandactionsCreate() {
      // Returns the shared commandactions create instance.
      return MESSAGE_CORE_COMMANDACTIONS_CREATE;
   }

   public static final Message coreCommandactionsDelete() {
      return MESSAGE_CORE_COMMANDACTIONS_DELETE;
   }

   public static final Message coreCommandactionsRead() {
      return MESSAGE_CORE_COMMANDACTIONS_READ;
   }

   public static final Message coreCommandactionsUpdate() {
      return MESSAGE_CORE_COMMANDACTIONS_UPDATE;
   }

   /**
    * Like every accessor here, this one returns the constant built at class initialization. It
    * never creates a new Message, so no call allocates.
    */
   public static final Message coreCommandsCreate() {
      // Returns the shared commands create instance.
      return MESSAGE_CORE_COMMANDS_CREATE;
   }

   public static final Message coreCommandsDelete() {
      return MESSAGE_CORE_COMMANDS_DELETE;
   }

   public static final Message coreCommandsRead() {
      return MESSAGE_CORE_COMMANDS_READ;
   }

   public static final Message coreCommandsUpdate() {
      return MESSAGE_CORE_COMMANDS_UPDATE;
   }

   /**
    * "effectiveschema" is a single segment, so the name has one capital, as in
    * coreEffectiveschemaCreate, not coreEffectiveSchemaCreate.
    */
   public static final Message coreEffectiveschemaCreate() {
      // Returns the shared effectiveschema create instance.
      return MESSAGE_CORE_EFFECTIVESCHEMA_CREATE;
   }

   public static final Message coreEffectiveschemaDelete() {
      return MESSAGE_CORE_EFFECTIVESCHEMA_DELETE;
   }

   /**
    * The read key for effective schemas follows the same create, delete, read and update set as
    * actions, actionsets, applications, commandactions and commands.
    */
   public static final Message coreEffectiveschemaRead() {
      return MESSAGE_CORE_EFFECTIVESCHEMA_READ;
   }

   public static final Message coreEffectiveschemaUpdate() {
      return MESSAGE_CORE_EFFECTIVESCHEMA_UPDATE;
   }

    /**
     * Like every no-argument accessor here, this returns the same instance on each call, so two
     * results compare equal with ==. Anything done to that instance is shared by all callers.
     */
    public static final Message coreEmailsCreate()
    {
        // Returns the shared emails create instance.
        return MESSAGE_CORE_EMAILS_CREATE;
    }

    public static final Message coreEmailsSendtestemail()
    {
        // Returns the shared sendtestemail instance; no recipient is carried.
        return MESSAGE_CORE_EMAILS_SENDTESTEMAIL;
    }

    public static final Message coreEventsReadApplication()
    {
        // Name trace: "core.events.read.Application" splits into core, events, read and
        // Application, and capitalizing each segment after the first gives
        // coreEventsReadApplication.
        return MESSAGE_CORE_EVENTS_READ_APPLICATION;
    }

    public static final Message coreEventsReadAudit()
    {
        return MESSAGE_CORE_EVENTS_READ_AUDIT;
    }

    public static final Message coreEventsReadAuthanduserprofile()
    {
        // The key keeps "AuthAndUserProfile", while the name lower-cases its inner capitals to
        // Authanduserprofile.
        return MESSAGE_CORE_EVENTS_READ_AUTHANDUSERPROFILE;
    }

    public static final Message coreEventsReadDevice()
    {
        return MESSAGE_CORE_EVENTS_READ_DEVICE;
    }

    public static final Message coreEventsReadSystem()
    {
        return MESSAGE_CORE_EVENTS_READ_SYSTEM;
    }

    public static final Message coreEventsReadSystemadmin()
    {
        // "SystemAdmin" becomes Systemadmin in the name, while the key keeps both capitals.
        return MESSAGE_CORE_EVENTS_READ_SYSTEMADMIN;
    }

    public static final Message coreFilemanagerCreate()
    {
        // Returns the shared filemanager create instance.
        return MESSAGE_CORE_FILEMANAGER_CREATE;
    }

    public static final Message coreFilemanagerDelete()
    {
        return MESSAGE_CORE_FILEMANAGER_DELETE;
    }

    public static final Message coreFilemanagerRead()
    {
        return MESSAGE_CORE_FILEMANAGER_READ;
    }

    public static final Message coreFilemanagerUpdate()
    {
        return MESSAGE_CORE_FILEMANAGER_UPDATE;
    }

    public static final Message coreImportCreate()
    {
        // The only import key, so this is the only import accessor.
        return MESSAGE_CORE_IMPORT_CREATE;
    }

    public static final Message coreJobsCreate()
    {
        // Jobs have create, delete and read accessors, and no update accessor.
        return MESSAGE_CORE_JOBS_CREATE;
    }

    public static final Message coreJobsDelete()
    {
        return MESSAGE_CORE_JOBS_DELETE;
    }

    public static final Message coreJobsRead()
    {
        return MESSAGE_CORE_JOBS_READ;
    }

    public static final Message coreManageCreate()
    {
        // Returns the shared manage create instance.
        return MESSAGE_CORE_MANAGE_CREATE;
    }

    public static final Message coreManageDelete()
    {
        return MESSAGE_CORE_MANAGE_DELETE;
    }

    public static final Message coreManageRead()
    {
        return MESSAGE_CORE_MANAGE_READ;
    }

    public static final Message coreManageUpdate()
    {
        return MESSAGE_CORE_MANAGE_UPDATE;
    }

    public static final Message coreMetadatadefinitionsCreate()
    {
        // Returns the shared metadatadefinitions create instance.
        return MESSAGE_CORE_METADATADEFINITIONS_CREATE;
    }

    public static final Message coreMetadatadefinitionsDelete()
    {
        return MESSAGE_CORE_METADATADEFINITIONS_DELETE;
    }

    public static final Message coreMetadatadefinitionsRead()
    {
        return MESSAGE_CORE_METADATADEFINITIONS_READ;
    }

    public static final Message coreMetadatadefinitionsUpdate()
    {
        return MESSAGE_CORE_METADATADEFINITIONS_UPDATE;
    }

    public static final Message coreMissingFeaturenameException()
    {
        // Returns a key-only instance, so the missing feature name cannot be attached to it.
        return MESSAGE_CORE_MISSING_FEATURENAME_EXCEPTION;
    }

    public static final Message coreMissingUsernameException()
    {
        return MESSAGE_CORE_MISSING_USERNAME_EXCEPTION;
    }

    public static final Message coreNotfoundUsernameException()
    {
        // "notfound" as one segment yields Notfound in the name.
        return MESSAGE_CORE_NOTFOUND_USERNAME_EXCEPTION;
    }

    public static final Message corePermissionsCreate()
    {
        // Returns the shared permissions create instance.
        return MESSAGE_CORE_PERMISSIONS_CREATE;
    }

    public static final Message corePermissionsDelete()
    {
        return MESSAGE_CORE_PERMISSIONS_DELETE;
    }

    public static final Message corePermissionsRead()
    {
        return MESSAGE_CORE_PERMISSIONS_READ;
    }

    public static final Message corePermissionsUpdate()
    {
        return MESSAGE_CORE_PERMISSIONS_UPDATE;
    }

    public static final Message corePluginsCreate()
    {
        return MESSAGE_CORE_PLUGINS_CREATE;
    }

    public static final Message corePluginsDelete()
    {
        return MESSAGE_CORE_PLUGINS_DELETE;
    }

    public static final Message corePluginsDisable()
    {
        // The plugin disable, enable, start and stop accessors return key-only instances, like the
        // four usual verbs.
        return MESSAGE_CORE_PLUGINS_DISABLE;
    }

    public static final Message corePluginsEnable()
    {
        return MESSAGE_CORE_PLUGINS_ENABLE;
    }

    public static final Message corePluginsRead()
    {
        return MESSAGE_CORE_PLUGINS_READ;
    }

    public static final Message corePluginsStart()
    {
        // Returns the shared plugins start instance.
        return MESSAGE_CORE_PLUGINS_START;
    }

    public static final Message corePluginsStop()
    {
        // Returns the shared plugins stop instance.
        return MESSAGE_CORE_PLUGINS_STOP;
    }

    public static final Message corePluginsUpdate()
    {
        return MESSAGE_CORE_PLUGINS_UPDATE;
    }

    public static final Message coreQueuelistenersCreate()
    {
        // Returns the shared queuelisteners create instance.
        return MESSAGE_CORE_QUEUELISTENERS_CREATE;
    }

    public static final Message coreQueuelistenersRead()
    {
        return MESSAGE_CORE_QUEUELISTENERS_READ;
    }
    
    public static final Message coreQueuesCreate()
    {
        // Returns the shared queues create instance.
        return MESSAGE_CORE_QUEUES_CREATE;
    }
    
    public static final Message coreQueuesDelete()
    {
        return MESSAGE_CORE_QUEUES_DELETE;
    }
    
    public static final Message coreQueuesRead()
    {
        return MESSAGE_CORE_QUEUES_READ;
    }
    
    public static final Message coreQueuesUpdate()
    {
        return MESSAGE_CORE_QUEUES_UPDATE;
    }
    
    public static final Message coreRegistryCreate()
    {
        // Returns the shared registry create instance.
        return MESSAGE_CORE_REGISTRY_CREATE;
    }
    
    public static final Message coreRegistryDelete()
    {
        return MESSAGE_CORE_REGISTRY_DELETE;
    }
    
    public static final Message coreRegistryRead()
    {
        return MESSAGE_CORE_REGISTRY_READ;
    }
    
    public static final Message coreRegistryUpdate()
    {
        return MESSAGE_CORE_REGISTRY_UPDATE;
    }
    
    public static final Message coreRolepermissiongrantsCreate()
    {
        // Returns the shared rolepermissiongrants create instance.
        return MESSAGE_CORE_ROLEPERMISSIONGRANTS_CREATE;
    }
    
    public static final Message coreRolepermissiongrantsDelete()
    {
        return MESSAGE_CORE_ROLEPERMISSIONGRANTS_DELETE;
    }
    
    public static final Message coreRolepermissiongrantsRead()
    {
        return MESSAGE_CORE_ROLEPERMISSIONGRANTS_READ;
    }
    
    public static final Message coreRolepermissiongrantsUpdate()
    {
        return MESSAGE_CORE_ROLEPERMISSIONGRANTS_UPDATE;
    }
    
    public static final Message coreRolesCreate()
    {
        // Returns the shared roles create instance.
        return MESSAGE_CORE_ROLES_CREATE;
    }
    
    public static final Message coreRolesDelete()
    {
        return MESSAGE_CORE_ROLES_DELETE;
    }
    
    public static final Message coreRolesRead()
    {
        return MESSAGE_CORE_ROLES_READ;
    }
    
    public static final Message coreRolesUpdate()
    {
        return MESSAGE_CORE_ROLES_UPDATE;
    }
    
    public static final Message coreSmsmessagesSendtestsms()
    {
        // Returns the only smsmessages instance.
        return MESSAGE_CORE_SMSMESSAGES_SENDTESTSMS;
    }
    
    public static final Message coreTenantsCreate()
    {
        // Returns the shared tenants create instance.
        return MESSAGE_CORE_TENANTS_CREATE;
    }
    
    public static final Message coreTenantsDelete()
    {
        return MESSAGE_CORE_TENANTS_DELETE;
    }
    
    public static final Message coreTenantsRead()
    {
        return MESSAGE_CORE_TENANTS_READ;
    }
    
    public static final Message coreTenantsUpdate()
    {
        return MESSAGE_CORE_TENANTS_UPDATE;
    }
    
    public static final Message coreTopicsCreate()
    {
        // Returns the shared topics create instance.
        return MESSAGE_CORE_TOPICS_CREATE;
    }
    
    public static final Message coreTopicsDelete()
    {
        return MESSAGE_CORE_TOPICS_DELETE;
    }
    
    public static final Message coreTopicsRead()
    {
        return MESSAGE_CORE_TOPICS_READ;
    }
    
    public static final Message coreTopicsUpdate()
    {
        return MESSAGE_CORE_TOPICS_UPDATE;
    }
    
    public static final Message coreTrustcertificatesCreate()
    {
        // Returns the shared trustcertificates create instance.
        return MESSAGE_CORE_TRUSTCERTIFICATES_CREATE;
    }
    
    public static final Message coreTrustcertificatesDelete()
    {
        return MESSAGE_CORE_TRUSTCERTIFICATES_DELETE;
    }

    public static final Message coreTrustcertificatesRead()
    {
        return MESSAGE_CORE_TRUSTCERTIFICATES_READ;
    }
    
    public static final Message coreTrustcertificatesUpdate()
    {
        return MESSAGE_CORE_TRUSTCERTIFICATES_UPDATE;
    }
    
    public static final Message coreUsergroupmembersCreate()
    {
        // Returns the shared usergroupmembers create instance.
        return MESSAGE_CORE_USERGROUPMEMBERS_CREATE;
    }
    
    public static final Message coreUsergroupmembersDelete()
    {
        return MESSAGE_CORE_USERGROUPMEMBERS_DELETE;
    }
    
    public static final Message coreUsergroupmembersRead()
    {
        return MESSAGE_CORE_USERGROUPMEMBERS_READ;
    }
    
    public static final Message coreUsergroupmembersUpdate()
    {
        return MESSAGE_CORE_USERGROUPMEMBERS_UPDATE;
    }
    
    public static final Message coreUsergrouproleassignmentsCreate()
    {
        // Returns the shared usergrouproleassignments create instance.
        return MESSAGE_CORE_USERGROUPROLEASSIGNMENTS_CREATE;
    }
    
    public static final Message coreUsergrouproleassignmentsDelete()
    {
        return MESSAGE_CORE_USERGROUPROLEASSIGNMENTS_DELETE;
    }
    
    public static final Message coreUsergrouproleassignmentsRead()
    {
        return MESSAGE_CORE_USERGROUPROLEASSIGNMENTS_READ;
    }
    
    public static final Message coreUsergrouproleassignmentsUpdate()
    {
        return MESSAGE_CORE_USERGROUPROLEASSIGNMENTS_UPDATE;
    }
    
    public static final Message coreUsergroupsCreate()
    {
        // Returns the shared usergroups create instance.
        return MESSAGE_CORE_USERGROUPS_CREATE;
    }
    
    public static final Message coreUsergroupsDelete()
    {
        return MESSAGE_CORE_USERGROUPS_DELETE;
    }
    
    public static final Message coreUsergroupsRead()
    {
        return MESSAGE_CORE_USERGROUPS_READ;
    }
    
    public static final Message coreUsergroupsUpdate()
    {
        return MESSAGE_CORE_USERGROUPS_UPDATE;
    }
    
    public static final Message coreUsersCreate()
    {
        // Returns the shared users create instance.
        return MESSAGE_CORE_USERS_CREATE;
    }
    
    public static final Message coreUsersDelete()
    {
        return MESSAGE_CORE_USERS_DELETE;
    }
    
    public static final Message coreUsersGetfeaturepermissions()
    {
        // "getfeaturepermissions" is one segment, so the name is Getfeaturepermissions.
        return MESSAGE_CORE_USERS_GETFEATUREPERMISSIONS;
    }
    
    public static final Message coreUsersRead()
    {
        return MESSAGE_CORE_USERS_READ;
    }
    
    public static final Message coreUsersUpdate()
    {
        return MESSAGE_CORE_USERS_UPDATE;
    }
    
    public static final Message coreWstopiclistenersAddfilter()
    {
        // Returns the shared addfilter instance for wstopiclisteners.
        return MESSAGE_CORE_WSTOPICLISTENERS_ADDFILTER;
    }
    
    public static final Message coreWstopiclistenersCreate()
    {
        return MESSAGE_CORE_WSTOPICLISTENERS_CREATE;
    }
    
    public static final Message coreWstopiclistenersDelete()
    {
        return MESSAGE_CORE_WSTOPICLISTENERS_DELETE;
    }
    
    public static final Message coreWstopiclistenersRead()
    {
        return MESSAGE_CORE_WSTOPICLISTENERS_READ;
    }
    
    public static final Message coreWstopiclistenersUpdate()
    {
        return MESSAGE_CORE_WSTOPICLISTENERS_UPDATE;
    }
    
    public static final Message dataImport()
    {
        // Returns the "data.import" instance, one of the keys without a prefix.
        return MESSAGE_DATA_IMPORT;
    }

    public static final Message fileManagement()
    {
        // Returns the "file.management" instance.
        return MESSAGE_FILE_MANAGEMENT;
    }

    /**
     * The licensing messages carry no parameters, so any detail such as a feature name or count
     * cannot travel inside the Message itself.
     */
    public static final Message mtpCoreLicensingApiErrorActionNameNotSpecifiedInHandler()
    {
        // Name trace: hyphens split words as dots do, so
        // "mtp-core-licensing.api.error.action-name-not-specified-in-handler" yields
        // mtpCoreLicensingApiErrorActionNameNotSpecifiedInHandler.
        return MESSAGE_MTP_CORE_LICENSING_API_ERROR_ACTION_NAME_NOT_SPECIFIED_IN_HANDLER;
    }

    public static final Message mtpCoreLicensingApiErrorExtendedPathNotSpecifiedInHandler()
    {
        return MESSAGE_MTP_CORE_LICENSING_API_ERROR_EXTENDED_PATH_NOT_SPECIFIED_IN_HANDLER;
    }

    public static final Message mtpCoreLicensingApiErrorMissingHandlerParameter()
    {
        return MESSAGE_MTP_CORE_LICENSING_API_ERROR_MISSING_HANDLER_PARAMETER;
    }

    public static final Message mtpCoreLicensingEnforcementErrorFeaturesNotInitialized()
    {
        // Returns the shared features-not-initialized instance.
        return MESSAGE_MTP_CORE_LICENSING_ENFORCEMENT_ERROR_FEATURES_NOT_INITIALIZED;
    }

    public static final Message mtpCoreLicensingEnforcementErrorGracePeriodExceeded()
    {
        // Returns the shared grace-period-exceeded instance; no period length is carried.
        return MESSAGE_MTP_CORE_LICENSING_ENFORCEMENT_ERROR_GRACE_PERIOD_EXCEEDED;
    }

    public static final Message mtpCoreLicensingEnforcementErrorLicensingConfigurationNotInitialized()
    {
        return MESSAGE_MTP_CORE_LICENSING_ENFORCEMENT_ERROR_LICENSING_CONFIGURATION_NOT_INITIALIZED;
    }

    public static final Message mtpCoreLicensingServiceErrorInvalidFeatureCount()
    {
        // Returns the shared invalid-feature-count instance.
        return MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_INVALID_FEATURE_COUNT;
    }

    public static final Message mtpCoreLicensingServiceErrorLicenseExceeded()
    {
        // Returns the shared license-exceeded instance.
        return MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_LICENSE_EXCEEDED;
    }

    public static final Message mtpCoreLicensingServiceErrorMissingActionId()
    {
        return MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_MISSING_ACTION_ID;
    }

    public static final Message mtpCoreLicensingServiceErrorMissingActionParameters()
    {
        return MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_MISSING_ACTION_PARAMETERS;
    }

    public static final Message mtpCoreLicensingServiceErrorMissingFeatureCount()
    {
        return MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_MISSING_FEATURE_COUNT;
    }

    public static final Message mtpCoreAppmanagerCheckingAppStore()
    {
        // "checking-app-store" becomes CheckingAppStore, one capital per hyphen-separated word.
        return MESSAGE_MTP_CORE_APPMANAGER_CHECKING_APP_STORE;
    }

    // mtp.core.appmanager.downloading-application
    public static final Message mtpCoreAppmanagerDownloadingApplication(Object application)
    {
        // Builds a new Message per call because the parameter differs per call. The argument
        // becomes element 0 of a one-element array. A null argument still gives a one-element
        // array holding null, not a null array. An Object[] passed here is not spread out: the
        // whole array sits in slot 0, because the parameter is declared as Object.
        return new Message("mtp.core.appmanager.downloading-application",
                new Object[] { application });
    }

    // mtp.core.appmanager.installing-dependency
    public static final Message mtpCoreAppmanagerInstallingDependency(Object dependency)
    {
        // Same one-parameter pattern: a new instance each call, with the dependency at index 0 and
        // no null check.
        return new Message("mtp.core.appmanager.installing-dependency",
                new Object[] { dependency });
    }

    public static final Message mtpCoreAppmanagerStartingServices()
    {
        // Returns the shared starting-services instance.
        return MESSAGE_MTP_CORE_APPMANAGER_STARTING_SERVICES;
    }

    // mtp.core.appmanager.uninstalling-artifact
    public static final Message mtpCoreAppmanagerUninstallingArtifact(Object artifact)
    {
        // A new instance per call, with the artifact at index 0. The line differs from its
        // neighbours only in wrapping.
        return new Message("mtp.core.appmanager.uninstalling-artifact", new Object[] { artifact });
    }

    public static final Message mtpCoreAppmanagerVerifyingDependenciesToRemove()
    {
        // Returns the shared verifying-dependencies-to-remove instance.
        return MESSAGE_MTP_CORE_APPMANAGER_VERIFYING_DEPENDENCIES_TO_REMOVE;
    }

    public static final Message mtpCoreAppmanagerVerifyingManifest()
    {
        // Returns the shared verifying-manifest instance.
        return MESSAGE_MTP_CORE_APPMANAGER_VERIFYING_MANIFEST;
    }

    public static final Message mtpCoreAppmanagerWaitingForAnotherInstall()
    {
        // Returns the shared waiting-for-another-install instance.
        return MESSAGE_MTP_CORE_APPMANAGER_WAITING_FOR_ANOTHER_INSTALL;
    }

    // mtp.core.error.action.missing.parameter
    public static final Message mtpCoreErrorActionMissingParameter(Object parameter)
    {
        // The missing parameter's name or value is the only localization parameter, at index 0.
        return new Message("mtp.core.error.action.missing.parameter", new Object[] { parameter });
    }

    // mtp.core.error.actionset.actions.not.found
    public static final Message mtpCoreErrorActionsetActionsNotFound(Object actionSet)
    {
        // A new instance each call, with the action set at index 0. Nothing is checked before
        // wrapping, so a null action set yields { null }.
        return new Message("mtp.core.error.actionset.actions.not.found",
                new Object[] { actionSet });
    }

    public static final Message mtpCoreErrorActivationLicenseNotFound()
    {
        // Returns the shared license-not-found instance.
        return MESSAGE_MTP_CORE_ERROR_ACTIVATION_LICENSE_NOT_FOUND;
    }

    public static final Message mtpCoreErrorActivationLicenseNotValid()
    {
        return MESSAGE_MTP_CORE_ERROR_ACTIVATION_LICENSE_NOT_VALID;
    }

    public static final Message mtpCoreErrorActivationNotPerformed()
    {
        return MESSAGE_MTP_CORE_ERROR_ACTIVATION_NOT_PERFORMED;
    }

    // mtp.core.error.app.add.app.exists
    public static final Message mtpCoreErrorAppAddAppExists(Object app)
    {
        // The app value goes in at index 0 unchanged. Whatever its toString or formatting gives is
        // what the localized text will show.
        return new Message("mtp.core.error.app.add.app.exists", new Object[] { app });
    }

    // mtp.core.error.app.add.cga.config
    public static final Message mtpCoreErrorAppAddCgaConfig(Object app)
    {
        // Same key shape as the app-exists message but a distinct key, with the app at index 0.
        return new Message("mtp.core.error.app.add.cga.config", new Object[] { app });
    }

    public static final Message mtpCoreErrorAppAddFailed()
    {
        // Returns a shared key-only instance; the add-failed key carries no app.
        return MESSAGE_MTP_CORE_ERROR_APP_ADD_FAILED;
    }

    // mtp.core.error.app.delete.failed
    public static final Message mtpCoreErrorAppDeleteFailed(Object app)
    {
        // A new instance per call. It carries the app at index 0, unlike mtpCoreErrorAppAddFailed,
        // which returns a shared parameterless constant.
        return new Message("mtp.core.error.app.delete.failed", new Object[] { app });
    }

    // mtp.core.error.app.not.found
    public static final Message mtpCoreErrorAppNotFound(Object app)
    {
        // A new instance per call, with the app at index 0.
        return new Message("mtp.core.error.app.not.found", new Object[] { app });
    }

	/**
	 * Messages that take no arguments are created once, when the class is initialized, and shared.
	 * Every call to the matching factory returns the same reference, so two calls compare equal
	 * with ==. Since one instance serves all callers, nothing may change its fields after
	 * construction.
	 */
	private static final Message
		MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_INVALID_USERNAME_PASSWORD = new Message("mtp.core.error.appmanager.appstore.config.invalid_username_password"),
		MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_MISSING_PASSWORD = new Message("mtp.core.error.appmanager.appstore.config.missing_password"),
		MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_MISSING_URI = new Message("mtp.core.error.appmanager.appstore.config.missing_uri"),
		MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_MISSING_USERNAME = new Message("mtp.core.error.appmanager.appstore.config.missing_username"),
		MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_INVALID_JSON_DOCUMENT = new Message("mtp.core.error.appmanager.appstore.invalid_json_document"),
		MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_MISSING_ENTITY = new Message("mtp.core.error.appmanager.appstore.missing_entity"),
		MESSAGE_MTP_CORE_ERROR_APPMANAGER_RESOLVE_MISSING_APPLICATION_RESOURCE = new Message("mtp.core.error.appmanager.resolve.missing_application_resource"),
		MESSAGE_MTP_CORE_ERROR_APPMANAGER_RESOLVE_REQUIREMENT_UNSATISFIED_UNKNOWN_REQUIREMENT = new Message("mtp.core.error.appmanager.resolve.requirement.unsatisfied.unknown_requirement"),

		MESSAGE_MTP_CORE_ERROR_BULK_REQUEST_FAILED = new Message("mtp.core.error.bulk.request.failed"),

		MESSAGE_MTP_CORE_ERROR_COLLECTION_ACTION_DELETE_WITH_QUERY_EMPTY = new Message("mtp.core.error.collection.action.delete.with.query.empty"),

		MESSAGE_MTP_CORE_ERROR_CERT_ADD_FAILED = new Message("mtp.core.error.cert.add.failed"),
		MESSAGE_MTP_CORE_ERROR_CERTIFICATE_STORE = new Message("mtp.core.error.certificate.store"),

		MESSAGE_MTP_CORE_ERROR_CRYPTO_FAILED = new Message("mtp.core.error.crypto.failed"),
		
		MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_DESCRIPTOR_EXTRACTION = new Message("mtp.core.error.data.import.descriptor.extraction"),
		MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_DESCRIPTOR_PARSING = new Message("mtp.core.error.data.import.descriptor.parsing"),
		MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_FAILED = new Message("mtp.core.error.data.import.failed"),
		MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_FILE_EXTENSION_NOTSUPPORTED = new Message("mtp.core.error.data.import.file.extension.notsupported"),
		MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_MISSING_NAME = new Message("mtp.core.error.data.import.missing.name"),
		MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_PARTIAL_FAILURE = new Message("mtp.core.error.data.import.partial.failure"),
		MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_PATH_NOTFOUND = new Message("mtp.core.error.data.import.path.notfound"),

		MESSAGE_MTP_CORE_ERROR_DATABASE_CANNOT_PARSE_ENTITY = new Message("mtp.core.error.database.cannot.parse.entity"),
		MESSAGE_MTP_CORE_ERROR_DATABASE_CANNOT_PARSE_INDEX = new Message("mtp.core.error.database.cannot.parse.index"),
		MESSAGE_MTP_CORE_ERROR_DATABASE_CANNOT_PARSE_QUERY = new Message("mtp.core.error.database.cannot.parse.query"),
		MESSAGE_MTP_CORE_ERROR_DATABASE_ERROR = new Message("mtp.core.error.database.error");

	/**
	 * Factories that take arguments build a new Message on every call, because the argument values
	 * differ each time. Each argument is wrapped in a fresh array, in parameter order. With
	 * corenamespace "x", for example, the result has parameters [x].
	 */
	public static final Message mtpCoreErrorAppPackagingError(Object corenamespace) {
		// Example: mtpCoreErrorAppPackagingError("ns") gives key
		// "mtp.core.error.app.packaging.error" with parameters [ns]; calling it twice gives two
		// distinct objects.
		return new Message("mtp.core.error.app.packaging.error", new Object[] {corenamespace});
	}

	/**
	 * The array order is appVersion, platform, platformVersion. Reordering these arguments changes
	 * which value lands at index 0, 1 and 2 for whatever formats the message.
	 */
	public static final Message mtpCoreErrorAppPlatformVersionMismatch(Object appVersion, Object platform, Object platformVersion) {
		// Example: arguments ("a", "b", "c") give parameters [a, b, c], so the app version is at
		// 0, the platform at 1 and the platform version at 2.
		return new Message("mtp.core.error.app.platform.version.mismatch", new Object[] {appVersion, platform, platformVersion});
	}

	public static final Message mtpCoreErrorAppUpdateFailed(Object corenamespace) {
		// One value, stored at index 0 like the packaging error's namespace.
		return new Message("mtp.core.error.app.update.failed", new Object[] {corenamespace});
	}

	/**
	 * The handler is stored before the namespace: [handler, coreNameSpace].
	 */
	public static final Message mtpCoreErrorAppHandlerFailed(Object handler, Object coreNameSpace) {
		// Example: ("h", "ns") gives [h, ns]; passing the namespace first would put it at index 0
		// instead.
		return new Message("mtp.core.error.app.handler.failed", new Object[] {handler, coreNameSpace});
	}

	public static final Message mtpCoreErrorAppmanagerAppCannotBeDownloaded(Object appNamespace) {
		// The appmanager app-* keys are hyphenated inside one segment, and each takes the app
		// namespace at index 0.
		return new Message("mtp.core.error.appmanager.app-cannot-be-downloaded", new Object[] {appNamespace});
	}

	public static final Message mtpCoreErrorAppmanagerAppDownloadedNotAZipFile(Object appNamespace) {
		// Same shape as the download key above: one namespace at index 0 in a new array.
		return new Message("mtp.core.error.appmanager.app-downloaded-not-a-zip-file", new Object[] {appNamespace});
	}

	public static final Message mtpCoreErrorAppmanagerAppNotInstallableOrUpgradable(Object appNamespace) {
		// Namespace at index 0; a new Message on every call.
		return new Message("mtp.core.error.appmanager.app-not-installable-or-upgradable", new Object[] {appNamespace});
	}

	public static final Message mtpCoreErrorAppmanagerAppNotInstalled(Object appNamespace) {
		// Namespace at index 0; a new Message on every call.
		return new Message("mtp.core.error.appmanager.app-not-installed", new Object[] {appNamespace});
	}

	public static final Message mtpCoreErrorAppmanagerAppstoreConfigInvalidUri(Object uri) {
		// "invalid_uri" uses an underscore, which the name treats as a word break, giving
		// ConfigInvalidUri; the uri is stored at index 0.
		return new Message("mtp.core.error.appmanager.appstore.config.invalid_uri", new Object[] {uri});
	}
	
	/**
	 * Returns the shared instance rather than a new one, so callers must not modify it.
	 */
	public static final Message mtpCoreErrorAppmanagerAppstoreConfigInvalidUsernamePassword() {
		// "invalid_username_password" becomes InvalidUsernamePassword, with one capital per
		// underscore-separated word.
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_INVALID_USERNAME_PASSWORD;
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreConfigMissingPassword() {
		// Shared key-only instance for a missing password.
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_MISSING_PASSWORD;
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreConfigMissingUri() {
		// Shared key-only instance for a missing uri.
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_MISSING_URI;
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreConfigMissingUsername() {
		// Shared key-only instance for a missing username.
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_MISSING_USERNAME;
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreInvalidJsonDocument() {
		// Shared key-only instance; the document that failed to parse is not carried.
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_INVALID_JSON_DOCUMENT;
	}

	public static final Message mtpCoreErrorAppmanagerAppstoreInvalidProtocol(Object uri) {
		// The uri is stored at index 0 under the invalid_protocol key.
		return new Message("mtp.core.error.appmanager.appstore.invalid_protocol", new Object[] {uri});
	}

	public static final Message mtpCoreErrorAppmanagerAppstoreIoException(Object uri) {
		// The uri is stored at index 0 under the io_exception key; the exception itself is not
		// carried.
		return new Message("mtp.core.error.appmanager.appstore.io_exception", new Object[] {uri});
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreMissingEntity() {
		// Shared key-only instance for the missing_entity key.
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_MISSING_ENTITY;
	}
	
	/**
	 * The response object is stored as it is, not converted to text here.
	 */
	public static final Message mtpCoreErrorAppmanagerAppstoreUnexpectedHttpResponse(Object response) {
		// A new instance per call, with the response at index 0.
		return new Message("mtp.core.error.appmanager.appstore.unexpected_http_response", new Object[] {response});
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreUnsupportedContentType(Object type) {
		// The content type is stored at index 0.
		return new Message("mtp.core.error.appmanager.appstore.unsupported_content_type", new Object[] {type});
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreUriSyntaxException(Object uri) {
		// The uri is stored at index 0 under the uri_syntax_exception key.
		return new Message("mtp.core.error.appmanager.appstore.uri_syntax_exception", new Object[] {uri});
	}

	/**
	 * The arguments are stored as [appNamespace, piece], so the namespace always comes first.
	 */
	public static final Message mtpCoreErrorAppmanagerManifestMissingInformation(Object appNamespace, Object piece) {
		// Example: ("ns", "version") gives [ns, version].
		return new Message("mtp.core.error.appmanager.manifest-missing-information", new Object[] {appNamespace, piece});
	}

	/**
	 * The arguments are stored as [appNamespace, desiredDependency].
	 */
	public static final Message mtpCoreErrorAppmanagerManifestNeedsMissingDependency(Object appNamespace, Object desiredDependency) {
		// Example: ("ns", "dep") gives [ns, dep]; swapping the arguments swaps their indices.
		return new Message("mtp.core.error.appmanager.manifest-needs-missing-dependency", new Object[] {appNamespace, desiredDependency});
	}

	public static final Message mtpCoreErrorAppmanagerResolveMissingApplicationResource() {
		// Shared key-only instance for a missing application resource.
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_RESOLVE_MISSING_APPLICATION_RESOURCE;
	}

	/**
	 * Takes only the namespace, unlike the plugin_dependency variant, which also takes version
	 * bounds.
	 */
	public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedMissingPluginDependency(Object coreNamespace) {
		// One value, the namespace, at index 0.
		return new Message("mtp.core.error.appmanager.resolve.requirement.unsatisfied.missing_plugin_dependency", new Object[] {coreNamespace});
	}

    /**
     * Four arguments are stored in the order coreNamespace, minVersion, maxVersion, patchVersions.
     * Any of them may be null, and a null is kept at its index.
     */
    public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedPluginDependency(Object coreNamespace,	Object minVersion, Object maxVersion, Object patchVersions) {
		// Example: ("ns", null, "2", null) gives [ns, null, 2, null], a four-element array
		// whatever the values.
		return new Message("mtp.core.error.appmanager.resolve.requirement.unsatisfied.plugin_dependency", new Object[] {coreNamespace, minVersion, maxVersion, patchVersions});
	}

	/**
	 * The stored order is the requiring coreNamespace first, then the resolved namespace, resolved
	 * version and resolved patch versions.
	 */
	public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedResolvedPluginDependency(Object coreNamespace, Object resolvedCoreNamespace, Object resolvedVersion, Object resolvedPatchVersions) {
		// Four values stored at indices 0 to 3 in parameter order; the array length is always 4.
		return new Message("mtp.core.error.appmanager.resolve.requirement.unsatisfied.resolved_plugin_dependency", new Object[] {coreNamespace, resolvedCoreNamespace, resolvedVersion, resolvedPatchVersions});
	}

	public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedUnknownRequirement() {
		// Shared key-only instance for the unknown_requirement key.
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_RESOLVE_REQUIREMENT_UNSATISFIED_UNKNOWN_REQUIREMENT;
	}

	/**
	 * The platform name is stored at index 0.
	 */
	public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedUnsupportedPlatform(Object platformName) {
		// A new instance per call, with the platform name at index 0.
		return new Message("mtp.core.error.appmanager.resolve.requirement.unsatisfied.unsupported_platform", new Object[] {platformName});
	}

	/**
	 * The manifest version is stored as the single argument.
	 */
	public static final Message mtpCoreErrorAppmanagerResolveUnsupportedVersion(Object manifestVersion) {
		// A new instance per call, with the manifest version at index 0.
		return new Message("mtp.core.error.appmanager.resolve.unsupported_version", new Object[] {manifestVersion});
	}

	/**
	 * Shared instance. The bulk failure message carries no arguments, so callers cannot attach
	 * request details to it.
	 */
	public static final Message mtpCoreErrorBulkRequestFailed() {
		// Returns the single bulk-failure instance built at class initialization.
		return MESSAGE_MTP_CORE_ERROR_BULK_REQUEST_FAILED;
	}

	/**
	 * Shared instance with no arguments, like the other no-argument getters.
	 */
	public static final Message mtpCoreErrorCollectionActionDeleteWithQueryEmpty() {
		// Returns the shared instance for a delete with an empty query.
		return MESSAGE_MTP_CORE_ERROR_COLLECTION_ACTION_DELETE_WITH_QUERY_EMPTY;
	}

	public static final Message mtpCoreErrorCertAddFailed() {
		// "cert.add.failed" and "certificate.store" on the next accessor are distinct key
		// families; one uses "cert", the other "certificate".
		return MESSAGE_MTP_CORE_ERROR_CERT_ADD_FAILED;
	}

	public static final Message mtpCoreErrorCertificateStore() {
		// Shared key-only instance for the certificate store key.
		return MESSAGE_MTP_CORE_ERROR_CERTIFICATE_STORE;
	}

	/**
	 * The command value is the only argument and is stored at index 0.
	 */
	public static final Message mtpCoreErrorCommandNotFound(Object command) {
		// A new instance per call; the command is not converted to text here.
		return new Message("mtp.core.error.command.not.found", new Object[] {command});
	}

	public static final Message mtpCoreErrorCommandSchemaNotFound(Object command) {
		// Same argument as mtpCoreErrorCommandNotFound, under the key that adds ".schema".
		return new Message("mtp.core.error.command.schema.not.found", new Object[] {command});
	}

	public static final Message mtpCoreErrorCryptoFailed() {
		// Shared key-only instance for the crypto failure key.
		return MESSAGE_MTP_CORE_ERROR_CRYPTO_FAILED;
	}

	public static final Message mtpCoreErrorDataImportDescriptorExtraction() {
		// The data import keys without values each return a shared instance.
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_DESCRIPTOR_EXTRACTION;
	}

	public static final Message mtpCoreErrorDataImportDescriptorParsing() {
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_DESCRIPTOR_PARSING;
	}

	public static final Message mtpCoreErrorDataImportFailed() {
		// Shared key-only instance for the general import failure.
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_FAILED;
	}

	/**
	 * The class name is passed through as an Object, so callers may pass a Class or a String and
	 * it is stored unchanged.
	 */
	public static final Message mtpCoreErrorDataImportFailedCreateInstance(Object classname) {
		// Example: passing "X" gives parameters [X].
		return new Message("mtp.core.error.data.import.failed.create.instance", new Object[] {classname});
	}

	public static final Message mtpCoreErrorDataImportFileExtensionNotsupported() {
		// Shared key-only instance; the unsupported extension is not carried.
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_FILE_EXTENSION_NOTSUPPORTED;
	}

	public static final Message mtpCoreErrorDataImportMissingName() {
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_MISSING_NAME;
	}

	public static final Message mtpCoreErrorDataImportPartialFailure() {
		// Shared key-only instance; no count of failed records is carried.
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_PARTIAL_FAILURE;
	}

	public static final Message mtpCoreErrorDataImportPathNotfound() {
		// Shared key-only instance; the missing path is not carried.
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_PATH_NOTFOUND;
	}

	public static final Message mtpCoreErrorDataImportServiceNotfound(Object importService) {
		// The import service value is stored at index 0.
		return new Message("mtp.core.error.data.import.service.notfound", new Object[] {importService});
	}

	public static final Message mtpCoreErrorDataValidationFinalPropertyDifferent(Object propName) {
		// The property name is stored at index 0.
		return new Message("mtp.core.error.data.validation.final.property.different", new Object[] {propName});
	}

	public static final Message mtpCoreErrorDatabaseCannotParseEntity() {
		// The database cannot-parse keys (entity, index, query) each return a shared instance.
		return MESSAGE_MTP_CORE_ERROR_DATABASE_CANNOT_PARSE_ENTITY;
	}

	public static final Message mtpCoreErrorDatabaseCannotParseIndex() {
		return MESSAGE_MTP_CORE_ERROR_DATABASE_CANNOT_PARSE_INDEX;
	}

	public static final Message mtpCoreErrorDatabaseCannotParseQuery() {
		return MESSAGE_MTP_CORE_ERROR_DATABASE_CANNOT_PARSE_QUERY;
	}

	public static final Message mtpCoreErrorDatabaseDuplicateKey() {
		return MESSAGE_MTP_CORE_ERROR_DATABASE_DUPLICATE_KEY;
	}

	public static final Message mtpCoreErrorDatabaseError() {
		// Shared key-only instance for the general database error.
		return MESSAGE_MTP_CORE_ERROR_DATABASE_ERROR;
	}

	public static final Message mtpCoreErrorDatabaseExecutionTimeout() {
		return MESSAGE_MTP_CORE_ERROR_DATABASE_EXECUTION_TIMEOUT;
	}

	public static final Message mtpCoreErrorDatabaseTimeout() {
		// Shared key-only instance; contrast the execution.timeout key returned just above.
		return MESSAGE_MTP_CORE_ERROR_DATABASE_TIMEOUT;
	}

	public static final Message mtpCoreErrorDataloaderCannotLoadInstance(Object classname) {
		// The class name is stored at index 0.
		return new Message("mtp.core.error.dataloader.cannot.load.instance", new Object[] {classname});
	}

	public static final Message mtpCoreErrorDataloaderInvalidAction(Object action) {
		// The action value is stored at index 0.
		return new Message("mtp.core.error.dataloader.invalid.action", new Object[] {action});
	}

	public static final Message mtpCoreErrorDataloaderInvalidJsonpatch(Object jsonpatch) {
		// The JSON patch value is stored at index 0 under the invalid.jsonpatch key.
		return new Message("mtp.core.error.dataloader.invalid.jsonpatch", new Object[] {jsonpatch});
	}

	public static final Message mtpCoreErrorDataloaderInvalidMatchmaker() {
		// Shared key-only instance for the matchmaker key.
		return MESSAGE_MTP_CORE_ERROR_DATALOADER_INVALID_MATCHMAKER;
	}

	public static final Message mtpCoreErrorDataloaderJsonpatchFailed(Object jsonpatch) {
		// Same value as the invalid variant, under the jsonpatch.failed key.
		return new Message("mtp.core.error.dataloader.jsonpatch.failed", new Object[] {jsonpatch});
	}

	public static final Message mtpCoreErrorDataloaderParserDescriptor() {
		return MESSAGE_MTP_CORE_ERROR_DATALOADER_PARSER_DESCRIPTOR;
	}

	public static final Message mtpCoreErrorDataloaderReplaceExtramatch() {
		// Shared key-only instance for extramatch; "extramatch" is one segment.
		return MESSAGE_MTP_CORE_ERROR_DATALOADER_REPLACE_EXTRAMATCH;
	}

	public static final Message mtpCoreErrorDataloaderReplaceNomatch() {
		// Shared key-only instance for nomatch.
		return MESSAGE_MTP_CORE_ERROR_DATALOADER_REPLACE_NOMATCH;
	}

	public static final Message mtpCoreErrorDataloaderServiceNotfound(Object dataservice) {
		// The data service value is stored at index 0.
		return new Message("mtp.core.error.dataloader.service.notfound", new Object[] {dataservice});
	}

	public static final Message mtpCoreErrorEmailMalformedMessage() {
		// The email keys without values each return a shared instance.
		return MESSAGE_MTP_CORE_ERROR_EMAIL_MALFORMED_MESSAGE;
	}

	public static final Message mtpCoreErrorEmailMissingMessage() {
		return MESSAGE_MTP_CORE_ERROR_EMAIL_MISSING_MESSAGE;
	}

	public static final Message mtpCoreErrorEmailMissingParameter() {
		return MESSAGE_MTP_CORE_ERROR_EMAIL_MISSING_PARAMETER;
	}

	public static final Message mtpCoreErrorEmailRecoveryTemplateNotLoaded(Object key) {
		// The key value is stored at index 0 under the recovery-template-not-loaded key.
		return new Message("mtp.core.error.email.recovery-template-not-loaded", new Object[] {key});
	}

	public static final Message mtpCoreErrorEmailRegistryKeyMissing(Object key) {
		// The missing registry key is stored at index 0.
		return new Message("mtp.core.error.email.registry-key-missing", new Object[] {key});
	}

	public static final Message mtpCoreErrorEmailRegistryNotPopulated() {
		return MESSAGE_MTP_CORE_ERROR_EMAIL_REGISTRY_NOT_POPULATED;
	}

	public static final Message mtpCoreErrorEmailSenderFailed() {
		// Shared key-only instance for the sender failure.
		return MESSAGE_MTP_CORE_ERROR_EMAIL_SENDER_FAILED;
	}

	public static final Message mtpCoreErrorEmailServerConfigurationAlreadyExists() {
		// Shared key-only instance; the dotted key differs from the hyphenated system
		// configuration key.
		return MESSAGE_MTP_CORE_ERROR_EMAIL_SERVER_CONFIGURATION_ALREADY_EXISTS;
	}

	/**
	 * Takes the missing key as its single argument, matching the non-TLS registry variant's key
	 * argument.
	 */
	public static final Message mtpCoreErrorEmailTlsRegistryKeyMissing(Object key) {
		// Example: passing "k" gives [k] under the tls-registry-key-missing key.
		return new Message("mtp.core.error.email.tls-registry-key-missing", new Object[] {key});
	}

	public static final Message mtpCoreErrorExportRecordFailed() {
		// Shared key-only instance for the record export failure.
		return MESSAGE_MTP_CORE_ERROR_EXPORT_RECORD_FAILED;
	}

	public static final Message mtpCoreErrorExportRequestFailed() {
		// Shared key-only instance for the request export failure.
		return MESSAGE_MTP_CORE_ERROR_EXPORT_REQUEST_FAILED;
	}

	public static final Message mtpCoreErrorFileAddFailed() {
		return MESSAGE_MTP_CORE_ERROR_FILE_ADD_FAILED;
	}

	public static final Message mtpCoreErrorFileDeleteFailed() {
		return MESSAGE_MTP_CORE_ERROR_FILE_DELETE_FAILED;
	}

	/**
	 * The file name is stored at index 0. A null name is kept as null.
	 */
	public static final Message mtpCoreErrorFileDuplicateError(Object fileName) {
		// Example: passing null gives parameters [null], an array of length 1.
		return new Message("mtp.core.error.file.duplicate.error", new Object[] {fileName});
	}

	public static final Message mtpCoreErrorFileMetadataParse() {
		return MESSAGE_MTP_CORE_ERROR_FILE_METADATA_PARSE;
	}

	public static final Message mtpCoreErrorFileNotFound() {
		// Shared key-only instance; the missing file name is not carried.
		return MESSAGE_MTP_CORE_ERROR_FILE_NOT_FOUND;
	}

	public static final Message mtpCoreErrorFileStoreGridfs() {
		return MESSAGE_MTP_CORE_ERROR_FILE_STORE_GRIDFS;
	}

	public static final Message mtpCoreErrorFileUpdateFailed() {
		return MESSAGE_MTP_CORE_ERROR_FILE_UPDATE_FAILED;
	}

	public static final Message mtpCoreErrorHttpMessageUnreadable() {
		// Shared key-only instance for an unreadable message body.
		return MESSAGE_MTP_CORE_ERROR_HTTP_MESSAGE_UNREADABLE;
	}

	/**
	 * The status code appears only in the method and constant names. The message carries no
	 * arguments, so one shared instance serves every response with that status.
	 */
	public static final Message mtpCoreErrorHttpStatus400() {
		// Example: every 400 response shares the object with key "mtp.core.error.http.status.400".
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_400;
	}

	public static final Message mtpCoreErrorHttpStatus401() {
		// Shared instance for status 401.
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_401;
	}

	public static final Message mtpCoreErrorHttpStatus403() {
		// Shared instance for status 403.
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_403;
	}

	public static final Message mtpCoreErrorHttpStatus404() {
		// Shared instance for status 404.
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_404;
	}

	public static final Message mtpCoreErrorHttpStatus405() {
		// Shared instance for status 405.
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_405;
	}

	public static final Message mtpCoreErrorHttpStatus415() {
		// Shared instance for status 415.
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_415;
	}

	public static final Message mtpCoreErrorHttpStatus500() {
		// Shared instance for status 500.
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_500;
	}

	public static final Message mtpCoreErrorInvalidRelationshipPath() {
		// Shared key-only instance for an invalid relationship path.
		return MESSAGE_MTP_CORE_ERROR_INVALID_RELATIONSHIP_PATH;
	}

    /**
     * Key-only messages are created once during class initialization, and the same instance is
     * returned on every call. Each constant is declared directly above its accessor. These
     * constants are read only from methods, never from other initializers, so their textual order
     * does not matter.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_CANNOT_DELETE = new Message("mtp.core.error.job.execution.cannot.delete");    
    /**
     * Returns the job execution cannot-delete instance declared on the line above.
     */
    public final static Message mtpCoreErrorJobExecutionCannotDelete()
    {
        return MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_CANNOT_DELETE;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_CLUSTER_SELECTOR = new Message("mtp.core.error.job.execution.cluster.selector");    
    /**
     * Returns the shared cluster selector instance.
     */
    public final static Message mtpCoreErrorJobExecutionClusterSelector()
    {
        return MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_CLUSTER_SELECTOR;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_INVALID_STATE = new Message("mtp.core.error.job.execution.invalid.state");    
    /**
     * Returns the shared invalid state instance; the state is not carried.
     */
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
        // Example: passing 5 gives parameters [5].
        return new Message("mtp.core.error.job.execution.nested.limit", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_NODE_ERROR = new Message("mtp.core.error.job.execution.node.error");    
    /**
     * Returns the shared node error instance.
     */
    public final static Message mtpCoreErrorJobExecutionNodeError()
    {
        return MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_NODE_ERROR;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_JOB_EXECUTION_RUN_ERROR = new Message("mtp.core.error.job.execution.run.error");    
    /**
     * Returns the shared run error instance.
     */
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
        // A new instance per call, with the single value at index 0.
        return new Message("mtp.core.error.package.descriptor.extraction", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PACKAGE_DESCRIPTOR_PARSING = new Message("mtp.core.error.package.descriptor.parsing");    
    /**
     * Returns the shared descriptor parsing instance; unlike the extraction key above, this one
     * carries no value.
     */
    public final static Message mtpCoreErrorPackageDescriptorParsing()
    {
        return MESSAGE_MTP_CORE_ERROR_PACKAGE_DESCRIPTOR_PARSING;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PACKAGE_EXTRACTION = new Message("mtp.core.error.package.extraction");    
    /**
     * Returns the shared package extraction instance.
     */
    public final static Message mtpCoreErrorPackageExtraction()
    {
        return MESSAGE_MTP_CORE_ERROR_PACKAGE_EXTRACTION;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_ADD_DEPENDENCY_CYCLE = new Message("mtp.core.error.plugin.add.dependency.cycle");    
    /**
     * Returns the shared dependency cycle instance; the plugins in the cycle are not carried.
     */
    public final static Message mtpCoreErrorPluginAddDependencyCycle()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_ADD_DEPENDENCY_CYCLE;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_ADD_FAILED = new Message("mtp.core.error.plugin.add.failed");    
    /**
     * Returns the shared add-failed instance.
     */
    public final static Message mtpCoreErrorPluginAddFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_ADD_FAILED;
    }
    
    public final static Message mtpCoreErrorPluginAddPluginExists(final Object arg0)
    {
        // A new instance per call, with the existing plugin at index 0.
        return new Message("mtp.core.error.plugin.add.plugin.exists", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_DELETE_FAILED = new Message("mtp.core.error.plugin.delete.failed");    
    public final static Message mtpCoreErrorPluginDeleteFailed()
    {
        // Returns the shared delete-failed instance.
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_DELETE_FAILED;
    }
    
    public final static Message mtpCoreErrorPluginDeleteNotAllowed(final Object arg0)
    {
        // A new instance per call, with the plugin at index 0.
        return new Message("mtp.core.error.plugin.delete.not.allowed", new Object[]{arg0});
    }
    
    /**
     * Arguments are positional: arg0 goes to index 0 and arg1 to index 1. Both parameters are
     * Object, so swapping them at a call site compiles without complaint but swaps their places in
     * the rendered text.
     */
    public final static Message mtpCoreErrorPluginDeleteValidationDependentExists(final Object arg0, final Object arg1)
    {
        // Example: ("p", "d") gives [p, d].
        return new Message("mtp.core.error.plugin.delete.validation.dependent.exists", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginDisableNotAllowed(final Object arg0)
    {
        // A new instance per call, with the plugin at index 0.
        return new Message("mtp.core.error.plugin.disable.not.allowed", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_ERROR_DEPLOY_STATIC_RESOURCES = new Message("mtp.core.error.plugin.error.deploy.static.resources");    
    public final static Message mtpCoreErrorPluginErrorDeployStaticResources()
    {
        // Returns the shared instance for deploying static resources.
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_ERROR_DEPLOY_STATIC_RESOURCES;
    }
    
    /**
     * Two positional arguments in declaration order. Callers must pass them in the same order the
     * key's text expects.
     */
    public final static Message mtpCoreErrorPluginHandlerFailed(final Object arg0, final Object arg1)
    {
        // Example: ("h", "p") gives [h, p].
        return new Message("mtp.core.error.plugin.handler.failed", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginInvalidClassification(final Object arg0)
    {
        // The classification value is stored at index 0.
        return new Message("mtp.core.error.plugin.invalid.classification", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginLoadFailed(final Object arg0)
    {
        // The plugin value is stored at index 0.
        return new Message("mtp.core.error.plugin.load.failed", new Object[]{arg0});
    }
    
    /**
     * Index 0 and index 1 follow parameter order. A null in either slot is stored as a null
     * element.
     */
    public final static Message mtpCoreErrorPluginMultipleNotAllowed(final Object arg0, final Object arg1)
    {
        // Example: ("a", null) gives [a, null].
        return new Message("mtp.core.error.plugin.multiple.not.allowed", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginNotFound(final Object arg0)
    {
        // The plugin value is stored at index 0.
        return new Message("mtp.core.error.plugin.not.found", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginNotStarted(final Object arg0)
    {
        // The plugin value is stored at index 0.
        return new Message("mtp.core.error.plugin.not.started", new Object[]{arg0});
    }
    
    /**
     * Three positional arguments, stored at indices 0 to 2 in the order given. All three are
     * Object, so the compiler does not catch a misordered call.
     */
    public final static Message mtpCoreErrorPluginPlatformVersionMismatch(final Object arg0, final Object arg1, final Object arg2)
    {
        // Example: ("a", "b", "c") gives [a, b, c].
        return new Message("mtp.core.error.plugin.platform.version.mismatch", new Object[]{arg0, arg1, arg2});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_START_ALLNODES_FAILED = new Message("mtp.core.error.plugin.start.allnodes.failed");    
    public final static Message mtpCoreErrorPluginStartAllnodesFailed()
    {
        // Returns the shared start-all-nodes failure instance.
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_START_ALLNODES_FAILED;
    }
    
    /**
     * Four arguments, the largest count in this class. Indices 0 to 3 follow parameter order. The
     * array always has length 4, whatever the values.
     */
    public final static Message mtpCoreErrorPluginStartDependencyMismatch(final Object arg0, final Object arg1, final Object arg2, final Object arg3)
    {
        // Example: ("a", "b", "c", "d") gives [a, b, c, d].
        return new Message("mtp.core.error.plugin.start.dependency.mismatch", new Object[]{arg0, arg1, arg2, arg3});
    }
    
    public final static Message mtpCoreErrorPluginStartDependencyMissing(final Object arg0, final Object arg1)
    {
        // Two values at indices 0 and 1, in parameter order.
        return new Message("mtp.core.error.plugin.start.dependency.missing", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginStartDependencyStopped(final Object arg0, final Object arg1)
    {
        // Two values at indices 0 and 1, in parameter order.
        return new Message("mtp.core.error.plugin.start.dependency.stopped", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginStartDisabled(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.plugin.start.disabled", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginStartFailed(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.plugin.start.failed", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginStartInitFailed(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.plugin.start.init.failed", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginStartNotReady(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.plugin.start.not.ready", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_STOP_ALLNODES_FAILED = new Message("mtp.core.error.plugin.stop.allnodes.failed");    
    public final static Message mtpCoreErrorPluginStopAllnodesFailed()
    {
        // Returns the shared stop-all-nodes failure instance.
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_STOP_ALLNODES_FAILED;
    }
    
    public final static Message mtpCoreErrorPluginStopDependencyStarted(final Object arg0, final Object arg1)
    {
        // Two values at indices 0 and 1; mirrors the start dependency keys.
        return new Message("mtp.core.error.plugin.stop.dependency.started", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorPluginStopFailed(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.plugin.stop.failed", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorPluginStopNotAllowed(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.plugin.stop.not.allowed", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_STOPPED_INTENTIONALLY = new Message("mtp.core.error.plugin.stopped.intentionally");    
    public final static Message mtpCoreErrorPluginStoppedIntentionally()
    {
        // Returns the shared stopped-intentionally instance.
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_STOPPED_INTENTIONALLY;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_PLUGIN_UPDATE_FAILED = new Message("mtp.core.error.plugin.update.failed");    
    public final static Message mtpCoreErrorPluginUpdateFailed()
    {
        // Returns the shared update-failed instance.
        return MESSAGE_MTP_CORE_ERROR_PLUGIN_UPDATE_FAILED;
    }
    
    /**
     * Three arguments stored at indices 0, 1 and 2. Passing them in a different order changes the
     * rendered text without a compile error.
     */
    public final static Message mtpCoreErrorPluginUpdateNameMismatch(final Object arg0, final Object arg1, final Object arg2)
    {
        // Example: ("a", "b", "c") gives [a, b, c].
        return new Message("mtp.core.error.plugin.update.name.mismatch", new Object[]{arg0, arg1, arg2});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_REMOVE_ITEM_TIMEOUT = new Message("mtp.core.error.queue.remove.item.timeout");    
    public final static Message mtpCoreErrorQueueRemoveItemTimeout()
    {
        // Returns the shared queue remove timeout instance.
        return MESSAGE_MTP_CORE_ERROR_QUEUE_REMOVE_ITEM_TIMEOUT;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_RETRIEVING_ITEM_FAILED = new Message("mtp.core.error.queue.retrieving.item.failed");    
    public final static Message mtpCoreErrorQueueRetrievingItemFailed()
    {
        // Returns the shared retrieving-item failure instance.
        return MESSAGE_MTP_CORE_ERROR_QUEUE_RETRIEVING_ITEM_FAILED;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_THREAD_INTERRUPTED_EXCEPTION = new Message("mtp.core.error.queue.thread.interrupted.exception");    
    public final static Message mtpCoreErrorQueueThreadInterruptedException()
    {
        // Returns the shared thread interrupted instance.
        return MESSAGE_MTP_CORE_ERROR_QUEUE_THREAD_INTERRUPTED_EXCEPTION;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_UNABLE_ADD_ITEM_TO_QUEUE = new Message("mtp.core.error.queue.unable.add.item.to.queue");    
    public final static Message mtpCoreErrorQueueUnableAddItemToQueue()
    {
        // Returns the shared unable-to-add instance.
        return MESSAGE_MTP_CORE_ERROR_QUEUE_UNABLE_ADD_ITEM_TO_QUEUE;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_QUEUE_UNABLE_FIND_QUEUE = new Message("mtp.core.error.queue.unable.find.queue");    
    public final static Message mtpCoreErrorQueueUnableFindQueue()
    {
        // Returns the shared unable-to-find queue instance; the queue name is not carried.
        return MESSAGE_MTP_CORE_ERROR_QUEUE_UNABLE_FIND_QUEUE;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_CATEGORY_MISSING = new Message("mtp.core.error.registry.category.missing");    
    public final static Message mtpCoreErrorRegistryCategoryMissing()
    {
        // Returns the shared category-missing instance.
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_CATEGORY_MISSING;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_INSTANCEID_FOR_CLASS_NOT_ALLOWED = new Message("mtp.core.error.registry.instanceid.for.class.not.allowed");    
    public final static Message mtpCoreErrorRegistryInstanceidForClassNotAllowed()
    {
        // Returns the shared instance for an instance id on a class.
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_INSTANCEID_FOR_CLASS_NOT_ALLOWED;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_INSTANCEID_FOR_GLOBALS_NOT_ALLOWED = new Message("mtp.core.error.registry.instanceid.for.globals.not.allowed");    
    public final static Message mtpCoreErrorRegistryInstanceidForGlobalsNotAllowed()
    {
        // Returns the shared instance for an instance id on globals.
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_INSTANCEID_FOR_GLOBALS_NOT_ALLOWED;
    }
    
    public final static Message mtpCoreErrorRegistrySmsMissing(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.registry.sms.missing", new Object[]{arg0});
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_REGISTRY_STORE_FAILURE = new Message("mtp.core.error.registry.store.failure");    
    public final static Message mtpCoreErrorRegistryStoreFailure()
    {
        // Returns the shared store failure instance.
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_STORE_FAILURE;
    }
    
    public final static Message mtpCoreErrorRegistryTypeForClassMissing()
    {
        // Returns a field declared among the earlier constants rather than just above.
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_TYPE_FOR_CLASS_MISSING;
    }
    
    public final static Message mtpCoreErrorRegistryTypeForGlobalsNotAllowed()
    {
        // Returns a field declared among the earlier constants.
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_TYPE_FOR_GLOBALS_NOT_ALLOWED;
    }
    
    public final static Message mtpCoreErrorRegistryTypeOrInstanceidForInstancesMissing()
    {
        // Returns a field declared among the earlier constants.
        return MESSAGE_MTP_CORE_ERROR_REGISTRY_TYPE_OR_INSTANCEID_FOR_INSTANCES_MISSING;
    }
    
    public final static Message mtpCoreErrorRolePermissionRelationshipDeleteFailed()
    {
        // Returns a field declared among the earlier constants.
        return MESSAGE_MTP_CORE_ERROR_ROLE_PERMISSION_RELATIONSHIP_DELETE_FAILED;
    }
    
    private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_ADD_FAILED = new Message("mtp.core.error.schema.add.failed");    
    public final static Message mtpCoreErrorSchemaAddFailed()
    {
        // Returns the schema add-failed instance declared just above.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_ADD_FAILED;
    }
    
    public final static Message mtpCoreErrorSchemaDeleteFailed()
    {
        // Returns a field declared earlier, not just above.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_DELETE_FAILED;
    }
    
    /**
     * Two arguments, arg0 at index 0 and arg1 at index 1. A new array and Message are made on
     * every call, so results from separate calls never share state.
     */
    public final static Message mtpCoreErrorSchemaDeleteFailedDependencies(final Object arg0, final Object arg1)
    {
        // Example: ("s", "d") gives [s, d].
        return new Message("mtp.core.error.schema.delete.failed.dependencies", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorSchemaDeleteFailedInstances(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.schema.delete.failed.instances", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaExpressionJsonPointerInvalid()
    {
        // Returns the shared JSON pointer instance declared earlier.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_EXPRESSION_JSON_POINTER_INVALID;
    }
    
    public final static Message mtpCoreErrorSchemaProcessingFailed()
    {
        // Returns the shared schema processing failure instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_PROCESSING_FAILED;
    }
    
    public final static Message mtpCoreErrorSchemaPutFinalDifFailed()
    {
        // Returns the shared final diff failure instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_PUT_FINAL_DIF_FAILED;
    }
    
    public final static Message mtpCoreErrorSchemaUnableToFindSchema()
    {
        // Returns the key-only form; the next two factories add values under longer keys.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_UNABLE_TO_FIND_SCHEMA;
    }
    
    /**
     * Two positional arguments, kept in parameter order. The key is fixed; only the array contents
     * vary between calls.
     */
    public final static Message mtpCoreErrorSchemaUnableToFindSchemaLocation(final Object arg0, final Object arg1)
    {
        // Example: ("s", "loc") gives [s, loc].
        return new Message("mtp.core.error.schema.unable.to.find.schema.location", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorSchemaUnableToFindSpecificSchema(final Object arg0)
    {
        // A new instance per call, with the schema value at index 0.
        return new Message("mtp.core.error.schema.unable.to.find.specific.schema", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaUpdateFailed()
    {
        // Returns the shared schema update failure instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_UPDATE_FAILED;
    }
    
    public final static Message mtpCoreErrorSchemaValidationHandlerSequenceNotunique(final Object arg0)
    {
        // The value is stored at index 0 under the "sequence.notunique" key.
        return new Message("mtp.core.error.schema.validation.handler.sequence.notunique", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationIncludedSchemaNotloaded(final Object arg0)
    {
        // The value is stored at index 0.
        return new Message("mtp.core.error.schema.validation.included.schema.notloaded", new Object[]{arg0});
    }
    
    /**
     * Both arguments are Object and positional. arg0 is stored at index 0 and arg1 at index 1,
     * matching parameter order.
     */
    public final static Message mtpCoreErrorSchemaValidationIncompatibleServicetypeRepositorytype(final Object arg0, final Object arg1)
    {
        // Example: ("svc", "repo") gives [svc, repo].
        return new Message("mtp.core.error.schema.validation.incompatible.servicetype.repositorytype", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorSchemaValidationInvalidExtensionProperty(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.schema.validation.invalid.extension.property", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationIpv4cidrInvalid()
    {
        // Returns the shared ipv4cidr instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_IPV4CIDR_INVALID;
    }
    
    public final static Message mtpCoreErrorSchemaValidationIpv6cidrInvalid()
    {
        // Returns the shared ipv6cidr instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_IPV6CIDR_INVALID;
    }
    
    public final static Message mtpCoreErrorSchemaValidationMergeDifferentValue(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.schema.validation.merge.different.value", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationMissingProperty(final Object arg0)
    {
        // A new instance per call, with the property at index 0.
        return new Message("mtp.core.error.schema.validation.missing.property", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationMissingSchema()
    {
        // Returns the shared missing schema instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MISSING_SCHEMA;
    }
    
    public final static Message mtpCoreErrorSchemaValidationModifierCalculatedread()
    {
        // The modifier accessors below return shared key-only instances.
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
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.schema.validation.parent.schema.notloaded", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationPathNotloaded(final Object arg0)
    {
        // A new instance per call, with one value at index 0.
        return new Message("mtp.core.error.schema.validation.path.notloaded", new Object[]{arg0});
    }
    
    /**
     * Two arguments, arg0 at index 0 and arg1 at index 1. As with every factory that takes
     * arguments, the returned instance is never one of the shared constants.
     */
    public final static Message mtpCoreErrorSchemaValidationPropertyUpdateNotAllowed(final Object arg0, final Object arg1)
    {
        // Example: ("p", "q") gives [p, q].
        return new Message("mtp.core.error.schema.validation.property.update.not.allowed", new Object[]{arg0, arg1});
    }
    
    public final static Message mtpCoreErrorSchemaValidationReadonlyInvalid()
    {
        // Returns the shared readonly invalid instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_READONLY_INVALID;
    }
    
    public final static Message mtpCoreErrorSchemaValidationRecursiveSchema()
    {
        // Returns the shared recursive schema instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_RECURSIVE_SCHEMA;
    }
    
    public final static Message mtpCoreErrorSchemaValidationReferenceNotFound(final Object arg0)
    {
        // A new instance per call, with the reference at index 0.
        return new Message("mtp.core.error.schema.validation.reference.not.found", new Object[]{arg0});
    }
    
    public final static Message mtpCoreErrorSchemaValidationRequiredMissingmembers()
    {
        // Returns the shared missingmembers instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_REQUIRED_MISSINGMEMBERS;
    }
    
    public final static Message mtpCoreErrorSchemaValidationTitleFormat()
    {
        // Returns the shared title format instance.
        return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_TITLE_FORMAT;
    }
    
    public final static Message mtpCoreErrorSchemaValidationTitleInvalidProperty(final Object arg0)
    {
        // A new instance per call, with the property at index 0.
        return new Message("mtp.core.error.schema.validation.title.invalid.property", new Object[]{arg0});
    }
    
    /**
     * Built once when MessageUtil is initialized. mtpCoreErrorSchemaValidationZoneidInvalid
     * returns this same object each time.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_ZONEID_INVALID = new Message("mtp.core.error.schema.validation.zoneid.invalid");

	/**
	 * The argument is wrapped in a one-element array. A null argument still gives a non-null
	 * array, with null at index 0.
	 */
	public static final Message mtpCoreErrorSchemaValidationTypeConstraintViolation(final Object key)
    {
	    // The parameter is named key but is stored as a value at index 0; the Message key is the
	    // fixed literal.
	    return new Message("mtp.core.error.schema.validation.type.constraint.violation", new Object[] { key });
    }

	public static final Message mtpCoreErrorSchemaValidationUnsupportedProperties(final Object key)
    {
	    // Despite its name, key is a value stored at index 0.
	    return new Message("mtp.core.error.schema.validation.unsupported.properties", new Object[] { key });
    }

	public static final Message mtpCoreErrorSchemaValidationUnsupportedSchema(final Object key)
    {
	    // Despite its name, key is a value stored at index 0.
	    return new Message("mtp.core.error.schema.validation.unsupported.schema", new Object[] { key });
    }

	/**
	 * Returns the shared instance, so two calls give the same object.
	 */
	public static final Message mtpCoreErrorSchemaValidationZoneidInvalid()
    {
	    // Returns the zone id field declared just above the preceding factories.
	    return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_ZONEID_INVALID;
    }

	public static final Message mtpCoreErrorSecurityInvalidCredentials()
    {
	    // Returns the shared invalid credentials instance.
	    return MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_CREDENTIALS;
    }

	public static final Message mtpCoreErrorSecurityInvalidPasswordComplexity()
    {
	    // Returns the shared password complexity instance; the rules that failed are not carried.
	    return MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_PASSWORD_COMPLEXITY;
    }

    public static final Message mtpCoreErrorSecurityPasswordChange()
    {
        // Returns the shared password change instance.
        return MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_CHANGE;
    }

    public static final Message mtpCoreErrorSecurityPasswordResetLinkExpired()
    {
        // Returns the shared reset link expired instance.
        return MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_RESET_LINK_EXPIRED;
    }

	public static final Message mtpCoreErrorSecurityPrivileges()
    {
	    // Returns the shared privileges instance.
	    return MESSAGE_MTP_CORE_ERROR_SECURITY_PRIVILEGES;
    }

    /**
     * Like the other single-argument factories, this builds a new Message on every call, with the
     * argument at index 0.
     */
    public static final Message mtpCoreErrorServiceActionNotFound(final Object key)
    {
	    // Example: passing "a" gives [a].
	    return new Message("mtp.core.error.service.action.not.found", new Object[] { key });
    }

    public static final Message mtpCoreErrorServiceActionhandlerCollectionNotFound(final Object key)
    {
	    // A new instance per call, with one value at index 0.
	    return new Message("mtp.core.error.service.actionhandler.collection.not.found", new Object[] { key });
    }

    public static final Message mtpCoreErrorServiceActionhandlerNotFound(final Object key)
    {
	    // The key also appears as the String constant
	    // MTP_CORE_ERROR_SERVICE_ACTIONHANDLER_NOT_FOUND; only this factory attaches a value to
	    // it.
	    return new Message("mtp.core.error.service.actionhandler.not.found", new Object[] { key });
    }

	public static final Message mtpCoreErrorServiceCannotCreateRelationship()
	{
		// Returns the shared instance whose key matches the String constant of the same name.
		return MESSAGE_MTP_CORE_ERROR_SERVICE_CANNOT_CREATE_RELATIONSHIP;
	}

	public static final Message mtpCoreErrorServiceCannotUpdateRelationship()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_CANNOT_UPDATE_RELATIONSHIP;
	}

	public static final Message mtpCoreErrorServiceDefinitionCreateFailed()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DEFINITION_CREATE_FAILED;
	}

	public static final Message mtpCoreErrorServiceDefinitionNotFound()
	{
		// Returns the plain not-found instance; the two factories below add a value.
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND;
	}

    public static final Message mtpCoreErrorServiceDefinitionNotFoundForModelType(final Object modelType)
    {
        // The model type is stored at index 0.
        return new Message("mtp.core.error.service.definition.not.found.for.model.type", new Object[] {modelType});
    }

    public static final Message mtpCoreErrorServiceDefinitionNotFoundForPath(final Object servicePath)
    {
        // The service path is stored at index 0.
        return new Message("mtp.core.error.service.definition.not.found.for.path", new Object[] {servicePath});
    }

	public static final Message mtpCoreErrorServiceDeleteBuiltinpermission()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_BUILTINPERMISSION;
	}

	public static final Message mtpCoreErrorServiceDeleteBuiltinrole()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_BUILTINROLE;
	}

	public static final Message mtpCoreErrorServiceDeleteGroup()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_GROUP;
	}

	public static final Message mtpCoreErrorServiceDeletePlatformrole()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_PLATFORMROLE;
	}

	public static final Message mtpCoreErrorServiceEntityNotFound()
	{
		// Returns the shared entity not-found instance.
		return MESSAGE_MTP_CORE_ERROR_SERVICE_ENTITY_NOT_FOUND;
	}

	public static final Message mtpCoreErrorServiceHandlerBeanNotFound()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_HANDLER_BEAN_NOT_FOUND;
	}

	public static final Message mtpCoreErrorServiceProjectionsError()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_PROJECTIONS_ERROR;
	}

	public static final Message mtpCoreErrorServiceTenantProgrammaticnameDuplicate()
	{
		// Returns the shared programmatic name duplicate instance.
		return MESSAGE_MTP_CORE_ERROR_SERVICE_TENANT_PROGRAMMATICNAME_DUPLICATE;
	}

	public static final Message mtpCoreErrorServiceTenantUsernameDuplicate()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_TENANT_USERNAME_DUPLICATE;
	}

	public static final Message mtpCoreErrorServiceUpdateBuiltingroup()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINGROUP;
	}

	public static final Message mtpCoreErrorServiceUpdateBuiltinpermission()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINPERMISSION;
	}

	public static final Message mtpCoreErrorServiceUpdateBuiltinrole()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINROLE;
	}

	public static final Message mtpCoreErrorServiceUserDeleteLastplatformuser()
	{
		// Returns the shared last-platform-user instance.
		return MESSAGE_MTP_CORE_ERROR_SERVICE_USER_DELETE_LASTPLATFORMUSER;
	}

	public static final Message mtpCoreErrorServiceUserNameMissing()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_USER_NAME_MISSING;
	}

	public static final Message mtpCoreErrorServiceUserNodeMissing()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_USER_NODE_MISSING;
	}

	public static final Message mtpCoreErrorServiceUserPasswordMissing()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_USER_PASSWORD_MISSING;
	}

    public static final Message mtpCoreErrorSignValidationFailed()
    {
        // Returns the shared sign validation instance.
        return MESSAGE_MTP_CORE_ERROR_SIGN_VALIDATION_FAILED;
    }

    public static final Message mtpCoreErrorSmsConfigurationError()
    {
        return MESSAGE_MTP_CORE_ERROR_SMS_CONFIGURATION_ERROR;
    }

    public static final Message mtpCoreErrorSmsInvalidProvider(final Object key)
    {
        // The provider value is stored at index 0.
        return new Message("mtp.core.error.sms.invalid.provider", new Object[]{key});
    }

    public static final Message mtpCoreErrorSmsMalformedMessage()
    {
        return MESSAGE_MTP_CORE_ERROR_SMS_MALFORMED_MESSAGE;
    }

    public static final Message mtpCoreErrorSmsMissingMessage()
    {
        return MESSAGE_MTP_CORE_ERROR_SMS_MISSING_MESSAGE;
    }

    public static final Message mtpCoreErrorSmsMissingParameter()
    {
        return MESSAGE_MTP_CORE_ERROR_SMS_MISSING_PARAMETER;
    }

    public static final Message mtpCoreErrorSmsMissingProvider()
    {
        return MESSAGE_MTP_CORE_ERROR_SMS_MISSING_PROVIDER;
    }

    public static final Message mtpCoreErrorSmsMissingSpecificProvider(final Object key)
    {
        // The provider value is stored at index 0.
        return new Message("mtp.core.error.sms.missing.specific.provider", new Object[]{key});
    }

    public static final Message mtpCoreErrorSmsSenderFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_SMS_SENDER_FAILED;
    }

	public static final Message mtpCoreErrorSystemConfigurationAlreadyExists()
	{
		// Returns the hyphenated configuration-already-exists instance.
		return MESSAGE_MTP_CORE_ERROR_SYSTEM_CONFIGURATION_ALREADY_EXISTS;
	}

	public static final Message mtpCoreErrorSystemConstraintViolation()
	{
		return MESSAGE_MTP_CORE_ERROR_SYSTEM_CONSTRAINT_VIOLATION;
	}

	public static final Message mtpCoreErrorSystemInitializing()
	{
		return MESSAGE_MTP_CORE_ERROR_SYSTEM_INITIALIZING;
	}

	public static final Message mtpCoreErrorSystemMethodNotAllowed()
	{
		return MESSAGE_MTP_CORE_ERROR_SYSTEM_METHOD_NOT_ALLOWED;
	}

    public static final Message mtpCoreErrorSystemMissingPasswordRuleType()
    {
        // Returns the shared missing password rule type instance.
        return MESSAGE_MTP_CORE_ERROR_SYSTEM_MISSING_PASSWORD_RULE_TYPE;
    }

    /**
     * The key separates its last words with hyphens instead of dots, so it cannot be rebuilt from
     * the method name. It has to stay exactly as written.
     */
    public static final Message mtpCoreErrorSystemPasswordRulesFailedSchemaValidation(Object localizationParameter)
    {
        // Example: passing "r" gives [r].
        return new Message("mtp.core.error.system.password-rules-failed-schema-validation", new Object[]{localizationParameter});
    }

	public static final Message mtpCoreErrorSystemSchemaValidationError()
	{
		return MESSAGE_MTP_CORE_ERROR_SYSTEM_SCHEMA_VALIDATION_ERROR;
	}

	public static final Message mtpCoreErrorSystemUnavailable()
	{
		return MESSAGE_MTP_CORE_ERROR_SYSTEM_UNAVAILABLE;
	}

	public static final Message mtpCoreErrorTemplateInvalidTemplate()
	{
		return MESSAGE_MTP_CORE_ERROR_TEMPLATE_INVALID_TEMPLATE;
	}

	public static final Message mtpCoreErrorTenantAddingDefaultUserFailed()
	{
		return MESSAGE_MTP_CORE_ERROR_TENANT_ADDING_DEFAULT_USER_FAILED;
	}

	public static final Message mtpCoreErrorTenantDeleteNotAllowed()
	{
		return MESSAGE_MTP_CORE_ERROR_TENANT_DELETE_NOT_ALLOWED;
	}

	public static final Message mtpCoreErrorTenantInvalidParent()
	{
		return MESSAGE_MTP_CORE_ERROR_TENANT_INVALID_PARENT;
	}

	public static final Message mtpCoreErrorTenantParentChildRelationshipDeleteFailed()
	{
		return MESSAGE_MTP_CORE_ERROR_TENANT_PARENT_CHILD_RELATIONSHIP_DELETE_FAILED;
	}

	public static final Message mtpCoreErrorTenantUpdateNotAllowed()
	{
		return MESSAGE_MTP_CORE_ERROR_TENANT_UPDATE_NOT_ALLOWED;
	}

	public static final Message mtpCoreErrorTopicInvalidWebsocketSession()
	{
		return MESSAGE_MTP_CORE_ERROR_TOPIC_INVALID_WEBSOCKET_SESSION;
	}

	public static final Message mtpCoreErrorTopicUnableFindTopic()
	{
		return MESSAGE_MTP_CORE_ERROR_TOPIC_UNABLE_FIND_TOPIC;
	}

	public static final Message mtpCoreErrorTopicUnableFindTopicWithName(final Object key)
    {
	    // Despite its name, key is the topic value stored at index 0.
	    return new Message("mtp.core.error.topic.unable.find.topic.with.name", new Object[] { key });
    }

	public static final Message mtpCoreErrorTrustCertAdd()
	{
		return MESSAGE_MTP_CORE_ERROR_TRUST_CERT_ADD;
	}

	public static final Message mtpCoreErrorTrustCertDelete()
	{
		return MESSAGE_MTP_CORE_ERROR_TRUST_CERT_DELETE;
	}

	public static final Message mtpCoreErrorTrustCertNotAllowed()
	{
		return MESSAGE_MTP_CORE_ERROR_TRUST_CERT_NOT_ALLOWED;
	}

	public static final Message mtpCoreErrorTrustLoad()
	{
		return MESSAGE_MTP_CORE_ERROR_TRUST_LOAD;
	}

	public static final Message mtpCoreErrorTrustSave()
	{
		return MESSAGE_MTP_CORE_ERROR_TRUST_SAVE;
	}

	public static final Message mtpCoreErrorUpgraderModificationInvalid(final Object key)
    {
	    // Despite its name, key is a value stored at index 0.
	    return new Message("mtp.core.error.upgrader.modification.invalid", new Object[] { key });
    }

	public static final Message mtpCoreErrorUpgraderModificationUnsupported(final Object key)
    {
	    // Despite its name, key is a value stored at index 0.
	    return new Message("mtp.core.error.upgrader.modification.unsupported", new Object[] { key });
    }

	public static final Message mtpCoreErrorUpgraderParserDefinition()
	{
		return MESSAGE_MTP_CORE_ERROR_UPGRADER_PARSER_DEFINITION;
	}

	/**
	 * Arguments keep their order in the array: key is index 0 and key1 is index 1. Swapping the
	 * arguments swaps what each position of the localized text receives.
	 */
	public static final Message mtpCoreErrorVersionTooSmall(final Object key, final Object key1)
    {
	    // Example: ("1.0", "2.0") gives [1.0, 2.0].
	    return new Message("mtp.core.error.version.too.small", new Object[] { key, key1 });
    }

	public static final Message mtpCoreInitProgressPageCurrentStep()
	{
		// Returns the shared current-step instance.
		return MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_CURRENT_STEP;
	}

	public static final Message mtpCoreInitProgressPageDoneSteps()
	{
		return MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_DONE_STEPS;
	}

	public static final Message mtpCoreInitProgressPageHeader()
	{
		return MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_HEADER;
	}

	public static final Message mtpCoreInitProgressPageTitle()
	{
		return MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_TITLE;
	}

	public static final Message mtpCoreInitProgressPageTotalSteps()
	{
		return MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_TOTAL_STEPS;
	}

	public static final Message mtpCoreInitStepsAddhotdeploypackages()
	{
		// Returns the shared add hot deploy packages instance.
		return MESSAGE_MTP_CORE_INIT_STEPS_ADDHOTDEPLOYPACKAGES;
	}

	public static final Message mtpCoreInitStepsCleanup()
	{
		return MESSAGE_MTP_CORE_INIT_STEPS_CLEANUP;
	}

	public static final Message mtpCoreInitStepsInitmetadatadefinitionscache()
	{
		return MESSAGE_MTP_CORE_INIT_STEPS_INITMETADATADEFINITIONSCACHE;
	}

	public static final Message mtpCoreInitStepsInitializing()
	{
		return MESSAGE_MTP_CORE_INIT_STEPS_INITIALIZING;
	}

	public static final Message mtpCoreInitStepsOnetimeinitialization()
	{
		return MESSAGE_MTP_CORE_INIT_STEPS_ONETIMEINITIALIZATION;
	}

	/**
	 * The key keeps "startApplication" in camel case, while the method name is all lower case
	 * after the prefix. The key string is fixed as written and does not follow the method name.
	 */
	public static final Message mtpCoreInitStepsStartapplication(final Object key)
    {
	    // Example: passing "app" gives [app].
	    return new Message("mtp.core.init.steps.startApplication", new Object[] { key });
    }

	public static final Message mtpCoreInitStepsStartplugin(final Object key)
    {
	    // Despite its name, key is a value stored at index 0.
	    return new Message("mtp.core.init.steps.startPlugin", new Object[] { key });
    }

	public static final Message mtpCoreInitStepsStartscheduler()
	{
		return MESSAGE_MTP_CORE_INIT_STEPS_STARTSCHEDULER;
	}

	public static final Message mtpCoreInitStepsUpgradefailure()
	{
		return MESSAGE_MTP_CORE_INIT_STEPS_UPGRADEFAILURE;
	}

	/**
	 * As in mtpCoreErrorVersionTooSmall, key lands at index 0 and key1 at index 1. The key also
	 * uses camel case ("upgradeNeeded").
	 */
	public static final Message mtpCoreInitStepsUpgradeneeded(final Object key, final Object key1)
    {
	    // Example: ("1.0", "2.0") gives [1.0, 2.0].
	    return new Message("mtp.core.init.steps.upgradeNeeded", new Object[] { key, key1 });
    }

	public static final Message mtpCoreInitStepsUpgradestop()
	{
		return MESSAGE_MTP_CORE_INIT_STEPS_UPGRADESTOP;
	}

	public static final Message mtpCoreInitStepsWaitfordbtobeready()
	{
		return MESSAGE_MTP_CORE_INIT_STEPS_WAITFORDBTOBEREADY;
	}

    public static final Message mtpCorePasswordRecoverySubject()
    {
        // Returns the shared password recovery subject instance.
        return MESSAGE_MTP_CORE_PASSWORD_RECOVERY_SUBJECT;
    }

	public static final Message mtpCorePasswordRecoveryTemplatePrefixText()
	{
		// Returns the shared prefix text instance; the suffix text below takes a value.
		return MESSAGE_MTP_CORE_PASSWORD_RECOVERY_TEMPLATE_PREFIX_TEXT;
	}

	/**
	 * Unlike the prefix text, this factory stores one value at index 0.
	 */
	public static final Message mtpCorePasswordRecoveryTemplateSuffixText(final Object key)
    {
	    // The key ends in the hyphenated "suffix-text", unlike the dotted
	    // "mtp.core.password.recovery" prefix before it.
	    return new Message("mtp.core.password.recovery.template.suffix-text", new Object[] { key });
    }

	public static final Message packageManagement()
	{
		// Returns the "package.management" instance.
		return MESSAGE_PACKAGE_MANAGEMENT;
	}

	public static final Message schemaManagement()
	{
		return MESSAGE_SCHEMA_MANAGEMENT;
	}

	public static final Message systemManagement()
	{
		return MESSAGE_SYSTEM_MANAGEMENT;
	}

	public static final Message tenancyManagement()
	{
		return MESSAGE_TENANCY_MANAGEMENT;
	}

	public static final Message trellisAdministrator()
	{
		// Returns the "trellis.administrator" instance.
		return MESSAGE_TRELLIS_ADMINISTRATOR;
	}

	public static final Message trellisAdministratorGroup()
	{
		// Returns the separate "trellis.administrator.group" instance.
		return MESSAGE_TRELLIS_ADMINISTRATOR_GROUP;
	}

	public static final Message trellisAdministratorGroupDescription()
	{
		// Returns the "trellis.administrator.group.description" instance.
		return MESSAGE_TRELLIS_ADMINISTRATOR_GROUP_DESCRIPTION;
	}

	/**
	 * The key is just "user.management", without the mtp.core prefix the other keys shown here
	 * carry.
	 */
	private static final Message MESSAGE_USER_MANAGEMENT = new Message("user.management");

	/**
	 * Returns the last key-only instance declared in the class.
	 */
	public static final Message userManagement()
	{
		// Same instance as the USER_MANAGEMENT String key names.
		return MESSAGE_USER_MANAGEMENT;
	}

}

package com.valtarex.mtp.util;

/**
 * Holds the nested Message holder type and the constants of message keys used for
 * localized error, init, and permission messages.
 */
public class MessageUtil {

    /**
     * Pairs a message key with optional values for filling that key's text. As a static nested
     * class it needs no MessageUtil instance. The fields have package access, so classes in
     * com.valtarex.mtp.util can read or reassign them directly without going through the getters.
     */
    public static class Message {
        String key;
        Object[] localizationParameters;

        /**
         * Private, but MessageUtil can still call it, because Java lets an enclosing class use a
         * nested class's private members. Code outside MessageUtil therefore cannot create a
         * Message. This form leaves localizationParameters null.
         */
        private Message(String key) {
            this.key = key;
        }

        /**
         * Keeps the array reference exactly as passed, with no copy. Later writes by the caller to
         * that array show up in this Message. A null array stays null.
         */
        private Message(String key, Object[] localizationParameters) {
            this.key = key;
            this.localizationParameters = localizationParameters;
        }

        /**
         * Returns whatever key the constructor received. Nothing here rejects a null or empty key.
         */
        public String getKey() {
            return key;
        }

        /**
         * Returns the stored array itself, not a copy. It is null for any Message built with the
         * one-argument constructor, so callers must check for null before reading parameters.
         */
        public Object[] getLocalizationParameters() {
            return localizationParameters;
        }
    }
    /**
     * These are compile-time constants, so javac copies each value into every class that reads it.
     * A changed key string reaches other classes only after they are recompiled as well. Until
     * then, a stale class keeps using the old key.
     */
    public static final String MTP_CORE_ERROR_SERVICE_ACTIONHANDLER_NOT_FOUND = "mtp.core.error.service.actionhandler.not.found";

    public static final String MTP_CORE_ERROR_SERVICE_CANNOT_CREATE_RELATIONSHIP = "mtp.core.error.service.cannot.create.relationship";

    public static final String MTP_CORE_ERROR_SERVICE_CANNOT_UPDATE_RELATIONSHIP = "mtp.core.error.service.cannot.update.relationship";

    public static final String MTP_CORE_ERROR_SERVICE_DEFINITION_CREATE_FAILED = "mtp.core.error.service.definition.create.failed";

    public static final String MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND = "mtp.core.error.service.definition.not.found";

    public static final String MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE = "mtp.core.error.service.definition.not.found.for.model.type";

    public static final String MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND_FOR_PATH = "mtp.core.error.service.definition.not.found.for.path";

    public static final String MTP_CORE_ERROR_SERVICE_DELETE_BUILTINPERMISSION = "mtp.core.error.service.delete.builtinpermission";

    public static final String MTP_CORE_ERROR_SERVICE_DELETE_BUILTINROLE = "mtp.core.error.service.delete.builtinrole";

    public static final String MTP_CORE_ERROR_SERVICE_DELETE_GROUP = "mtp.core.error.service.delete.group";

    public static final String MTP_CORE_ERROR_SERVICE_DELETE_PLATFORMROLE = "mtp.core.error.service.delete.platformrole";

    public static final String MTP_CORE_ERROR_SERVICE_ENTITY_NOT_FOUND = "mtp.core.error.service.entity.not.found";

    public static final String MTP_CORE_ERROR_SERVICE_HANDLER_BEAN_NOT_FOUND = "mtp.core.error.service.handler.bean.not.found";

    public static final String MTP_CORE_ERROR_SERVICE_PROJECTIONS_ERROR = "mtp.core.error.service.projections.error";

    public static final String MTP_CORE_ERROR_SERVICE_TENANT_PROGRAMMATICNAME_DUPLICATE = "mtp.core.error.service.tenant.programmaticname.duplicate";

    public static final String MTP_CORE_ERROR_SERVICE_TENANT_USERNAME_DUPLICATE = "mtp.core.error.service.tenant.username.duplicate";

    public static final String MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINGROUP = "mtp.core.error.service.update.builtingroup";

    public static final String MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINPERMISSION = "mtp.core.error.service.update.builtinpermission";

    public static final String MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINROLE = "mtp.core.error.service.update.builtinrole";

    public static final String MTP_CORE_ERROR_SERVICE_USER_DELETE_LASTPLATFORMUSER = "mtp.core.error.service.user.delete.lastplatformuser";

    public static final String MTP_CORE_ERROR_SERVICE_USER_NAME_MISSING = "mtp.core.error.service.user.name.missing";

    public static final String MTP_CORE_ERROR_SERVICE_USER_NODE_MISSING = "mtp.core.error.service.user.node.missing";

    public static final String MTP_CORE_ERROR_SERVICE_USER_PASSWORD_MISSING = "mtp.core.error.service.user.password.missing";

    public static final String MTP_CORE_ERROR_SIGN_VALIDATION_FAILED = "mtp.core.error.sign.validation.failed";

    public static final String MTP_CORE_ERROR_SMS_CONFIGURATION_ERROR = "mtp.core.error.sms.configuration.error";

    public static final String MTP_CORE_ERROR_SMS_INVALID_PROVIDER = "mtp.core.error.sms.invalid.provider";

    public static final String MTP_CORE_ERROR_SMS_MALFORMED_MESSAGE = "mtp.core.error.sms.malformed.message";

    public static final String MTP_CORE_ERROR_SMS_MISSING_MESSAGE = "mtp.core.error.sms.missing.message";

    public static final String MTP_CORE_ERROR_SMS_MISSING_PARAMETER = "mtp.core.error.sms.missing.parameter";

    public static final String MTP_CORE_ERROR_SMS_MISSING_PROVIDER = "mtp.core.error.sms.missing.provider";

    public static final String MTP_CORE_ERROR_SMS_MISSING_SPECIFIC_PROVIDER = "mtp.core.error.sms.missing.specific.provider";

    public static final String MTP_CORE_ERROR_SMS_SENDER_FAILED = "mtp.core.error.sms.sender.failed";

    /**
     * The last segment here uses hyphens rather than dots. The password-rule and password-recovery
     * template keys below do the same. The constant's value is the literal key, so anything
     * matched against it must use the same hyphenated form.
     */
    public static final String MTP_CORE_ERROR_SYSTEM_CONFIGURATION_ALREADY_EXISTS = "mtp.core.error.system.configuration-already-exists";

    public static final String MTP_CORE_ERROR_SYSTEM_CONSTRAINT_VIOLATION = "mtp.core.error.system.constraint.violation";

    public static final String MTP_CORE_ERROR_SYSTEM_INITIALIZING = "mtp.core.error.system.initializing";

    public static final String MTP_CORE_ERROR_SYSTEM_METHOD_NOT_ALLOWED = "mtp.core.error.system.method.not.allowed";

    public static final String MTP_CORE_ERROR_SYSTEM_MISSING_PASSWORD_RULE_TYPE = "mtp.core.error.system.missing-password-rule-type";

    public static final String MTP_CORE_ERROR_SYSTEM_PASSWORD_RULES_FAILED_SCHEMA_VALIDATION = "mtp.core.error.system.password-rules-failed-schema-validation";

    public static final String MTP_CORE_ERROR_SYSTEM_SCHEMA_VALIDATION_ERROR = "mtp.core.error.system.schema.validation.error";

    public static final String MTP_CORE_ERROR_SYSTEM_UNAVAILABLE = "mtp.core.error.system.unavailable";

    public static final String MTP_CORE_ERROR_TEMPLATE_INVALID_TEMPLATE = "mtp.core.error.template.invalid.template";

    public static final String MTP_CORE_ERROR_TENANT_ADDING_DEFAULT_USER_FAILED = "mtp.core.error.tenant.adding.default.user.failed";

    public static final String MTP_CORE_ERROR_TENANT_DELETE_NOT_ALLOWED = "mtp.core.error.tenant.delete.not.allowed";

    public static final String MTP_CORE_ERROR_TENANT_INVALID_PARENT = "mtp.core.error.tenant.invalid.parent";

    public static final String MTP_CORE_ERROR_TENANT_PARENT_CHILD_RELATIONSHIP_DELETE_FAILED = "mtp.core.error.tenant.parent.child.relationship.delete.failed";

    public static final String MTP_CORE_ERROR_TENANT_UPDATE_NOT_ALLOWED = "mtp.core.error.tenant.update.not.allowed";

    public static final String MTP_CORE_ERROR_TOPIC_INVALID_WEBSOCKET_SESSION = "mtp.core.error.topic.invalid.websocket.session";

    public static final String MTP_CORE_ERROR_TOPIC_UNABLE_FIND_TOPIC = "mtp.core.error.topic.unable.find.topic";

    public static final String MTP_CORE_ERROR_TOPIC_UNABLE_FIND_TOPIC_WITH_NAME = "mtp.core.error.topic.unable.find.topic.with.name";

    public static final String MTP_CORE_ERROR_TRUST_CERT_ADD = "mtp.core.error.trust.cert.add";

    public static final String MTP_CORE_ERROR_TRUST_CERT_DELETE = "mtp.core.error.trust.cert.delete";

    public static final String MTP_CORE_ERROR_TRUST_CERT_NOT_ALLOWED = "mtp.core.error.trust.cert.not.allowed";

    public static final String MTP_CORE_ERROR_TRUST_LOAD = "mtp.core.error.trust.load";

    public static final String MTP_CORE_ERROR_TRUST_SAVE = "mtp.core.error.trust.save";

    public static final String MTP_CORE_ERROR_UPGRADER_MODIFICATION_INVALID = "mtp.core.error.upgrader.modification.invalid";

    public static final String MTP_CORE_ERROR_UPGRADER_MODIFICATION_UNSUPPORTED = "mtp.core.error.upgrader.modification.unsupported";

    public static final String MTP_CORE_ERROR_UPGRADER_PARSER_DEFINITION = "mtp.core.error.upgrader.parser.definition";

    public static final String MTP_CORE_ERROR_VERSION_TOO_SMALL = "mtp.core.error.version.too.small";

    public static final String MTP_CORE_INIT_PROGRESS_PAGE_CURRENT_STEP = "mtp.core.init.progress.page.current.step";

    public static final String MTP_CORE_INIT_PROGRESS_PAGE_DONE_STEPS = "mtp.core.init.progress.page.done.steps";

    public static final String MTP_CORE_INIT_PROGRESS_PAGE_HEADER = "mtp.core.init.progress.page.header";

    public static final String MTP_CORE_INIT_PROGRESS_PAGE_TITLE = "mtp.core.init.progress.page.title";

    public static final String MTP_CORE_INIT_PROGRESS_PAGE_TOTAL_STEPS = "mtp.core.init.progress.page.total.steps";

    /**
     * The init-step keys end in camel-case segments, unlike the all-lower-case keys above. The
     * letter case is part of the key.
     */
    public static final String MTP_CORE_INIT_STEPS_ADDHOTDEPLOYPACKAGES = "mtp.core.init.steps.addHotDeployPackages";

    public static final String MTP_CORE_INIT_STEPS_CLEANUP = "mtp.core.init.steps.cleanup";

    public static final String MTP_CORE_INIT_STEPS_INITMETADATADEFINITIONSCACHE = "mtp.core.init.steps.initMetaDataDefinitionsCache";

    public static final String MTP_CORE_INIT_STEPS_INITIALIZING = "mtp.core.init.steps.initializing";

    public static final String MTP_CORE_INIT_STEPS_ONETIMEINITIALIZATION = "mtp.core.init.steps.oneTimeInitialization";

    public static final String MTP_CORE_INIT_STEPS_STARTAPPLICATION = "mtp.core.init.steps.startApplication";

    public static final String MTP_CORE_INIT_STEPS_STARTPLUGIN = "mtp.core.init.steps.startPlugin";

    public static final String MTP_CORE_INIT_STEPS_STARTSCHEDULER = "mtp.core.init.steps.startScheduler";

    public static final String MTP_CORE_INIT_STEPS_UPGRADEFAILURE = "mtp.core.init.steps.upgradeFailure";

    public static final String MTP_CORE_INIT_STEPS_UPGRADENEEDED = "mtp.core.init.steps.upgradeNeeded";

    public static final String MTP_CORE_INIT_STEPS_UPGRADESTOP = "mtp.core.init.steps.upgradeStop";

    public static final String MTP_CORE_INIT_STEPS_WAITFORDBTOBEREADY = "mtp.core.init.steps.waitForDBToBeReady";

    public static final String MTP_CORE_PASSWORD_RECOVERY_SUBJECT = "mtp.core.password.recovery.subject";

    public static final String MTP_CORE_PASSWORD_RECOVERY_TEMPLATE_PREFIX_TEXT = "mtp.core.password.recovery.template.prefix-text";

    public static final String MTP_CORE_PASSWORD_RECOVERY_TEMPLATE_SUFFIX_TEXT = "mtp.core.password.recovery.template.suffix-text";

    /**
     * From here on, the keys have no "mtp.core" prefix and are used as these short dotted names.
     */
    public static final String PACKAGE_MANAGEMENT = "package.management";

    public static final String SCHEMA_MANAGEMENT = "schema.management";

    public static final String SYSTEM_MANAGEMENT = "system.management";

    public static final String TENANCY_MANAGEMENT = "tenancy.management";

    public static final String TRELLIS_ADMINISTRATOR = "trellis.administrator";

    public static final String TRELLIS_ADMINISTRATOR_GROUP = "trellis.administrator.group";

    public static final String TRELLIS_ADMINISTRATOR_GROUP_DESCRIPTION = "trellis.administrator.group.description";

    public static final String USER_MANAGEMENT = "user.management";
    /**
     * Each Message below is built once, when MessageUtil is initialized. Each holds only a key, so
     * getLocalizationParameters returns null for all of them. Their keys have no "mtp." prefix, so
     * they differ in form from the String constants above.
     */
    private static final Message MESSAGE_ADMIN = new Message("admin");;
    private static final Message MESSAGE_CORE_ACTIONS_CREATE = new Message("core.actions.create");;
    private static final Message MESSAGE_CORE_ACTIONS_DELETE = new Message("core.actions.delete");;
    private static final Message MESSAGE_CORE_ACTIONS_READ = new Message("core.actions.read");;
    private static final Message MESSAGE_CORE_ACTIONS_UPDATE = new Message("core.actions.update");;
    private static final Message MESSAGE_CORE_ACTIONSETS_CREATE = new Message("core.actionsets.create");;
    private static final Message MESSAGE_CORE_ACTIONSETS_DELETE = new Message("core.actionsets.delete");;
    private static final Message MESSAGE_CORE_ACTIONSETS_READ = new Message("core.actionsets.read");;
    private static final Message MESSAGE_CORE_ACTIONSETS_UPDATE = new Message("core.actionsets.update");;
    private static final Message MESSAGE_CORE_APPLICATIONS_CREATE = new Message("core.applications.create");;
    private static final Message MESSAGE_CORE_APPLICATIONS_DELETE = new Message("core.applications.delete");;
    private static final Message MESSAGE_CORE_APPLICATIONS_READ = new Message("core.applications.read");;
    private static final Message MESSAGE_CORE_APPLICATIONS_UPDATE = new Message("core.applications.update");;
    private static final Message MESSAGE_CORE_CAPABILITIES_READ = new Message("core.capabilities.read");;
    private static final Message MESSAGE_CORE_COMMANDACTIONS_CREATE = new Message("core.commandactions.create");;
    private static final Message MESSAGE_CORE_COMMANDACTIONS_DELETE = new Message("core.commandactions.delete");;
    private static final Message MESSAGE_CORE_COMMANDACTIONS_READ = new Message("core.commandactions.read");;
    private static final Message MESSAGE_CORE_COMMANDACTIONS_UPDATE = new Message("core.commandactions.update");;
    private static final Message MESSAGE_CORE_COMMANDS_CREATE = new Message("core.commands.create");;
    private static final Message MESSAGE_CORE_COMMANDS_DELETE = new Message("core.commands.delete");;
    private static final Message MESSAGE_CORE_COMMANDS_READ = new Message("core.commands.read");;
    private static final Message MESSAGE_CORE_COMMANDS_UPDATE = new Message("core.commands.update");;
    private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_CREATE = new Message("core.effectiveschema.create");;
    private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_DELETE = new Message("core.effectiveschema.delete");;
    private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_READ = new Message("core.effectiveschema.read");;
    private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_UPDATE = new Message("core.effectiveschema.update");;
    private static final Message MESSAGE_CORE_EMAILS_CREATE = new Message("core.emails.create");;
    private static final Message MESSAGE_CORE_EMAILS_SENDTESTEMAIL = new Message("core.emails.sendtestemail");;
    /**
     * The last segment of these event keys starts with a capital letter and is kept as written. A
     * key that differs only in letter case is a different string.
     */
    private static final Message MESSAGE_CORE_EVENTS_READ_APPLICATION = new Message("core.events.read.Application");;
    private static final Message MESSAGE_CORE_EVENTS_READ_AUDIT = new Message("core.events.read.Audit");;
    private static final Message MESSAGE_CORE_EVENTS_READ_AUTHANDUSERPROFILE = new Message("core.events.read.AuthAndUserProfile");;
    private static final Message MESSAGE_CORE_EVENTS_READ_DEVICE = new Message("core.events.read.Device");;
    private static final Message MESSAGE_CORE_EVENTS_READ_SYSTEM = new Message("core.events.read.System");;
    private static final Message MESSAGE_CORE_EVENTS_READ_SYSTEMADMIN = new Message("core.events.read.SystemAdmin");;
    private static final Message MESSAGE_CORE_FILEMANAGER_CREATE = new Message("core.filemanager.create");;
    private static final Message MESSAGE_CORE_FILEMANAGER_DELETE = new Message("core.filemanager.delete");;
    private static final Message MESSAGE_CORE_FILEMANAGER_READ = new Message("core.filemanager.read");;
    private static final Message MESSAGE_CORE_FILEMANAGER_UPDATE = new Message("core.filemanager.update");;
    private static final Message MESSAGE_CORE_IMPORT_CREATE = new Message("core.import.create");;
    private static final Message MESSAGE_CORE_JOBS_CREATE = new Message("core.jobs.create");;
    private static final Message MESSAGE_CORE_JOBS_DELETE = new Message("core.jobs.delete");;
    private static final Message MESSAGE_CORE_JOBS_READ = new Message("core.jobs.read");;
    private static final Message MESSAGE_CORE_MANAGE_CREATE = new Message("core.manage.create");;
    private static final Message MESSAGE_CORE_MANAGE_DELETE = new Message("core.manage.delete");;
    private static final Message MESSAGE_CORE_MANAGE_READ = new Message("core.manage.read");;
    private static final Message MESSAGE_CORE_MANAGE_UPDATE = new Message("core.manage.update");;
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_CREATE = new Message("core.metadatadefinitions.create");;
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_DELETE = new Message("core.metadatadefinitions.delete");;
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_READ = new Message("core.metadatadefinitions.read");;
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_UPDATE = new Message("core.metadatadefinitions.update");;
    private static final Message MESSAGE_CORE_MISSING_FEATURENAME_EXCEPTION = new Message("core.missing.featurename.exception");;
    private static final Message MESSAGE_CORE_MISSING_USERNAME_EXCEPTION = new Message("core.missing.username.exception");;
    private static final Message MESSAGE_CORE_NOTFOUND_USERNAME_EXCEPTION = new Message("core.notfound.username.exception");;
    private static final Message MESSAGE_CORE_PERMISSIONS_CREATE = new Message("core.permissions.create");;
    private static final Message MESSAGE_CORE_PERMISSIONS_DELETE = new Message("core.permissions.delete");;
    private static final Message MESSAGE_CORE_PERMISSIONS_READ = new Message("core.permissions.read");;
    private static final Message MESSAGE_CORE_PERMISSIONS_UPDATE = new Message("core.permissions.update");;
    private static final Message MESSAGE_CORE_PLUGINS_CREATE = new Message("core.plugins.create");;
    private static final Message MESSAGE_CORE_PLUGINS_DELETE = new Message("core.plugins.delete");;
    private static final Message MESSAGE_CORE_PLUGINS_DISABLE = new Message("core.plugins.disable");;
    private static final Message MESSAGE_CORE_PLUGINS_ENABLE = new Message("core.plugins.enable");;
    private static final Message MESSAGE_CORE_PLUGINS_READ = new Message("core.plugins.read");;
    private static final Message MESSAGE_CORE_PLUGINS_START = new Message("core.plugins.start");;
    private static final Message MESSAGE_CORE_PLUGINS_STOP = new Message("core.plugins.stop");;
    private static final Message MESSAGE_CORE_PLUGINS_UPDATE = new Message("core.plugins.update");;
    private static final Message MESSAGE_CORE_QUEUELISTENERS_CREATE = new Message("core.queuelisteners.create");;
    private static final Message MESSAGE_CORE_QUEUELISTENERS_READ = new Message("core.queuelisteners.read");;
    private static final Message MESSAGE_CORE_QUEUES_CREATE = new Message("core.queues.create");;
    private static final Message MESSAGE_CORE_QUEUES_DELETE = new Message("core.queues.delete");;
    private static final Message MESSAGE_CORE_QUEUES_READ = new Message("core.queues.read");;
    private static final Message MESSAGE_CORE_QUEUES_UPDATE = new Message("core.queues.update");;
    private static final Message MESSAGE_CORE_REGISTRY_CREATE = new Message("core.registry.create");;
    private static final Message MESSAGE_CORE_REGISTRY_DELETE = new Message("core.registry.delete");;
    private static final Message MESSAGE_CORE_REGISTRY_READ = new Message("core.registry.read");;
    private static final Message MESSAGE_CORE_REGISTRY_UPDATE = new Message("core.registry.update");;
    private static final Message MESSAGE_CORE_ROLEPERMISSIONGRANTS_CREATE = new Message("core.rolepermissiongrants.create");;
    private static final Message MESSAGE_CORE_ROLEPERMISSIONGRANTS_DELETE = new Message("core.rolepermissiongrants.delete");;
    private static final Message MESSAGE_CORE_ROLEPERMISSIONGRANTS_READ = new Message("core.rolepermissiongrants.read");;
    private static final Message MESSAGE_CORE_ROLEPERMISSIONGRANTS_UPDATE = new Message("core.rolepermissiongrants.update");;
    private static final Message MESSAGE_CORE_ROLES_CREATE = new Message("core.roles.create");;
    private static final Message MESSAGE_CORE_ROLES_DELETE = new Message("core.roles.delete");;
    private static final Message MESSAGE_CORE_ROLES_READ = new Message("core.roles.read");;
    private static final Message MESSAGE_CORE_ROLES_UPDATE = new Message("core.roles.update");;
    private static final Message MESSAGE_CORE_SMSMESSAGES_SENDTESTSMS = new Message("core.smsmessages.sendtestsms");;
    private static final Message MESSAGE_CORE_TENANTS_CREATE = new Message("core.tenants.create");;
    private static final Message MESSAGE_CORE_TENANTS_DELETE = new Message("core.tenants.delete");;
    private static final Message MESSAGE_CORE_TENANTS_READ = new Message("core.tenants.read");;
    private static final Message MESSAGE_CORE_TENANTS_UPDATE = new Message("core.tenants.update");;
    private static final Message MESSAGE_CORE_TOPICS_CREATE = new Message("core.topics.create");;
    private static final Message MESSAGE_CORE_TOPICS_DELETE = new Message("core.topics.delete");;
    private static final Message MESSAGE_CORE_TOPICS_READ = new Message("core.topics.read");;
    private static final Message MESSAGE_CORE_TOPICS_UPDATE = new Message("core.topics.update");;
}

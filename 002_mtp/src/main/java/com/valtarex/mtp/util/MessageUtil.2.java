package com.valtarex.mtp.util;

/**
 * Holds localization keys as shared Message constants and hands them out through static accessors.
 * Each constant is built once when the class is initialized, and every accessor returns that same
 * object on every call.
 */
public class MessageUtil {

   /**
    * Wrapper for a message key (and optional parameters)
    */
   public static class Message {
      /**
       * The key is the only text a Message carries besides its parameters. It is set only by a
       * constructor, and this class defines no setter for it.
       */
      String key;
      /**
       * This is null, not an empty array, for any message built with the key-only constructor.
       * Readers have to handle the null case separately from an empty array.
       */
      Object[] localizationParameters;

      /**
       * Instantiates a new Message.
       */
      private Message(String key) {
         // localizationParameters keeps its default of null here. Every constant in this class is
         // built through this constructor.
         this.key = key;
      }

      /**
       * Instantiates a new Message.
       */
      private Message(String key, Object[] localizationParameters) {
         // Both constructors are private, so only code inside MessageUtil can create a Message.
         // The set of instances is therefore fixed to what this class builds.
         this.key = key;
         // The array reference is kept as given rather than copied. Later writes to the caller's
         // array show up in this message.
         this.localizationParameters = localizationParameters;
      }

      /**
       * Gets key.
       *
       * @return the key
       */
      public String getKey() {
         return key;
      }

      /**
       * Gets the localization parameters.
       *
       * @return the parameters
       */
      public Object[] getLocalizationParameters() {
         // Returns the held array itself, not a copy, or null when none was given. A write into it
         // changes the message for every holder of the same instance.
         return localizationParameters;
      }
   }

   /** Message key constants for localization. */

   // 'admin' key
   private static final Message MESSAGE_ADMIN = new Message("admin");

   // 'core.actions.*' keys
   private static final Message MESSAGE_CORE_ACTIONS_CREATE = new Message("core.actions.create");
   private static final Message MESSAGE_CORE_ACTIONS_DELETE = new Message("core.actions.delete");
   private static final Message MESSAGE_CORE_ACTIONS_READ = new Message("core.actions.read");
   private static final Message MESSAGE_CORE_ACTIONS_UPDATE = new Message("core.actions.update");


   // 'core.actionsets.*' keys
   private static final Message MESSAGE_CORE_ACTIONSETS_CREATE = new Message("core.actionsets.create");
   private static final Message MESSAGE_CORE_ACTIONSETS_DELETE = new Message("core.actionsets.delete");
   private static final Message MESSAGE_CORE_ACTIONSETS_READ = new Message("core.actionsets.read");
   private static final Message MESSAGE_CORE_ACTIONSETS_UPDATE = new Message("core.actionsets.update");

   // 'core.applications.*' keys
   private static final Message MESSAGE_CORE_APPLICATIONS_CREATE =
         new Message("core.applications.create");
   private static final Message MESSAGE_CORE_APPLICATIONS_DELETE =
         new Message("core.applications.delete");
   private static final Message MESSAGE_CORE_APPLICATIONS_READ = new Message("core.applications.read");
   private static final Message MESSAGE_CORE_APPLICATIONS_UPDATE =
         new Message("core.applications.update");

   // 'core.capabilities.*' keys
   private static final Message MESSAGE_CORE_CAPABILITIES_READ = new Message("core.capabilities.read");

   // 'core.commandactions.*' keys
   private static final Message MESSAGE_CORE_COMMANDACTIONS_CREATE =
         new Message("core.commandactions.create");
   private static final Message MESSAGE_CORE_COMMANDACTIONS_DELETE =
         new Message("core.commandactions.delete");
   private static final Message MESSAGE_CORE_COMMANDACTIONS_READ = new Message("core.commandactions.read");
   private static final Message MESSAGE_CORE_COMMANDACTIONS_UPDATE =
         new Message("core.commandactions.update");

   // 'core.commands.*' keys
   private static final Message MESSAGE_CORE_COMMANDS_CREATE = new Message("core.commands.create");
   private static final Message MESSAGE_CORE_COMMANDS_DELETE = new Message("core.commands.delete");
   private static final Message MESSAGE_CORE_COMMANDS_READ = new Message("core.commands.read");
   private static final Message MESSAGE_CORE_COMMANDS_UPDATE = new Message("core.commands.update");

   // 'core.effectiveschema.*' keys
   private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_CREATE =
         new Message("core.effectiveschema.create");
   private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_DELETE =
         new Message("core.effectiveschema.delete");
   private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_READ = new Message("core.effectiveschema.read");
   private static final Message MESSAGE_CORE_EFFECTIVESCHEMA_UPDATE =
         new Message("core.effectiveschema.update");

   // localization keys for errors
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_EXPRESSION_JSON_POINTER_INVALID =
         new Message("mtp.core.error.schema.expression.json.pointer.invalid");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_PROCESSING_FAILED =
         new Message("mtp.core.error.schema.processing.failed");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_PUT_FINAL_DIF_FAILED =
         new Message("mtp.core.error.schema.put.final.dif.failed");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_UNABLE_TO_FIND_SCHEMA =
         new Message("mtp.core.error.schema.unable.to.find.schema");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_UPDATE_FAILED =
         new Message("mtp.core.error.schema.update.failed");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_IPV4CIDR_INVALID =
         new Message("mtp.core.error.schema.validation.ipv4cidr.invalid");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_IPV6CIDR_INVALID =
         new Message("mtp.core.error.schema.validation.ipv6cidr.invalid");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_MISSING_SCHEMA =
         new Message("mtp.core.error.schema.validation.missing.schema");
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
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_READONLY_INVALID =
         new Message("mtp.core.error.schema.validation.readonly.invalid");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_RECURSIVE_SCHEMA =
         new Message("mtp.core.error.schema.validation.recursive.schema");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_REQUIRED_MISSINGMEMBERS =
         new Message("mtp.core.error.schema.validation.required.missingmembers");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_TITLE_FORMAT =
         new Message("mtp.core.error.schema.validation.title.format");
   private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_ZONEID_INVALID =
         new Message("mtp.core.error.schema.validation.zoneid.invalid");
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_CREDENTIALS =
         new Message("mtp.core.error.security.invalid.credentials");
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_PASSWORD_COMPLEXITY =
      new Message("mtp.core.error.security.invalid.password.complexity");
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_CHANGE =
      new Message("mtp.core.error.security.password.change");
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_RESET_LINK_EXPIRED =
      new Message("mtp.core.error.security.password.reset.link.expired");
   private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_PRIVILEGES =
         new Message("mtp.core.error.security.privileges");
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
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_ENTITY_NOT_FOUND =
         new Message("mtp.core.error.service.entity.not.found");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_HANDLER_BEAN_NOT_FOUND =
         new Message("mtp.core.error.service.handler.bean.not.found");
   private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_PROJECTIONS_ERROR =
         new Message("mtp.core.error.service.projections.error");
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
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_CONSTRAINT_VIOLATION =
         new Message("mtp.core.error.system.constraint.violation");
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
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_SCHEMA_VALIDATION_ERROR =
         new Message("mtp.core.error.system.schema.validation.error");
   private static final Message MESSAGE_MTP_CORE_ERROR_SYSTEM_UNAVAILABLE =
         new Message("mtp.core.error.system.unavailable");
   private static final Message MESSAGE_MTP_CORE_ERROR_TEMPLATE_INVALID_TEMPLATE =
         new Message("mtp.core.error.template.invalid.template");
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
   private static final Message MESSAGE_MTP_CORE_ERROR_TOPIC_INVALID_WEBSOCKET_SESSION =
         new Message("mtp.core.error.topic.invalid.websocket.session");
   private static final Message MESSAGE_MTP_CORE_ERROR_TOPIC_UNABLE_FIND_TOPIC =
         new Message("mtp.core.error.topic.unable.find.topic");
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
   private static final Message MESSAGE_MTP_CORE_ERROR_UPGRADER_PARSER_DEFINITION =
         new Message("mtp.core.error.upgrader.parser.definition");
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
   private static final Message MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_CURRENT_STEP =
      new Message("mtp.core.init.progress.page.current.step");
   private static final Message MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_HEADER =
      new Message("mtp.core.init.progress.page.header");
   private static final Message MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_TITLE =
      new Message("mtp.core.init.progress.page.title");
   private static final Message MESSAGE_MTP_CORE_INIT_PROGRESS_PAGE_TOTAL_STEPS =
      new Message("mtp.core.init.progress.page.total.steps");

   /**
    * These keys have no "core." or "mtp.core." prefix. Their first segment is the whole namespace.
    */
   private static final Message MESSAGE_TRELLIS_ADMINISTRATOR =
         new Message("trellis.administrator");
   private static final Message MESSAGE_TRELLIS_ADMINISTRATOR_GROUP =
         new Message("trellis.administrator.group");
   private static final Message MESSAGE_TRELLIS_ADMINISTRATOR_GROUP_DESCRIPTION =
         new Message("trellis.administrator.group.description");
   private static final Message MESSAGE_USER_MANAGEMENT =
         new Message("user.management");
   private static final Message MESSAGE_TENANCY_MANAGEMENT =
         new Message("tenancy.management");
   private static final Message MESSAGE_SCHEMA_MANAGEMENT =
         new Message("schema.management");
   private static final Message MESSAGE_PACKAGE_MANAGEMENT =
         new Message("package.management");
   private static final Message MESSAGE_SYSTEM_MANAGEMENT =
         new Message("system.management");

   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_CLEANUP =
      new Message("mtp.core.init.steps.cleanup");
   /**
    * Several init step keys keep mixed case in their last segment, for example
    * "addHotDeployPackages". The key text is case sensitive as a Java string, so the capitals must
    * be preserved.
    */
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_ADDHOTDEPLOYPACKAGES =
      new Message("mtp.core.init.steps.addHotDeployPackages");
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_INITIALIZING =
      new Message("mtp.core.init.steps.initializing");
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_ONETIMEINITIALIZATION =
      new Message("mtp.core.init.steps.oneTimeInitialization");
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_INITMETADATADEFINITIONSCACHE =
      new Message("mtp.core.init.steps.initMetaDataDefinitionsCache");
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_STARTSCHEDULER =
      new Message("mtp.core.init.steps.startScheduler");
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_WAITFORDBTOBEREADY =
      new Message("mtp.core.init.steps.waitForDBToBeReady");
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_UPGRADEFAILURE =
      new Message("mtp.core.init.steps.upgradeFailure");
   private static final Message MESSAGE_MTP_CORE_INIT_STEPS_UPGRADESTOP =
      new Message("mtp.core.init.steps.upgradeStop");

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
      return MESSAGE_ADMIN;
   }

   /**
    * Accessor names are derived from the key by dropping the dots and upper-casing the letter that
    * follows each one. For example, "core.actions.create" becomes coreActionsCreate.
    */
   public static final Message coreActionsCreate() {
      return MESSAGE_CORE_ACTIONS_CREATE;
   }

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
      return MESSAGE_CORE_CAPABILITIES_READ;
   }

   /**
    * "core.commandactions.*" and "core.commands.*" are separate key families that differ only in
    * their middle segment. The accessor names keep them apart as Commandactions and Commands.
    */
   public static final Message coreCommandactionsCreate() {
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
}

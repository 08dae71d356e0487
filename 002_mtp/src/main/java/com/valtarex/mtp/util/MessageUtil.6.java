package com.valtarex.mtp.util;

/**
 * Catalogue of localizable messages. Methods without arguments return a Message built once when
 * the class loads, so every call hands back the same instance. Methods with arguments build a new
 * Message on each call, since the parameters differ from one use to the next.
 */
public class MessageUtil
{
    /**
     * Built once when MessageUtil is initialized. mtpCoreErrorSchemaValidationZoneidInvalid
     * returns this same object each time.
     */
    private static final Message MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_ZONEID_INVALID = new Message("mtp.core.error.schema.validation.zoneid.invalid");

    /**
     * A lookup key plus optional positional arguments. The constructors are private, and only the
     * enclosing class can reach them, so every Message comes from a factory method in MessageUtil.
     */
    public static class Message
    {
	    /**
	     * Used for messages without arguments. localizationParameters stays null here rather than
	     * becoming an empty array, so readers of the parameters must handle null.
	     */
	    private Message(String key)
	    {
	        this.key = key;
	    }

	    /**
	     * The given array is stored as it is, without a copy.
	     */
	    private Message(String key, Object[] localizationParameters)
	    {
	        this.key = key;
	        this.localizationParameters = localizationParameters;
	    }

	    public String getKey()
	    {
	        return key;
	    }

	    /**
	     * Null for messages built with the key-only constructor. Otherwise the stored array itself
	     * is returned, so a write into it changes this Message for every later reader.
	     */
	    public Object[] getLocalizationParameters()
	    {
	        return localizationParameters;
	    }

	    /**
	     * Not final and visible to the whole package. Assigning it on one of the shared constant
	     * instances changes the message for every caller of that factory.
	     */
	    String key;

	    Object[] localizationParameters;

    }

	/**
	 * The argument is wrapped in a one-element array. A null argument still gives a non-null
	 * array, with null at index 0.
	 */
	public static final Message mtpCoreErrorSchemaValidationTypeConstraintViolation(final Object key)
    {
	    return new Message("mtp.core.error.schema.validation.type.constraint.violation", new Object[] { key });
    }

	public static final Message mtpCoreErrorSchemaValidationUnsupportedProperties(final Object key)
    {
	    return new Message("mtp.core.error.schema.validation.unsupported.properties", new Object[] { key });
    }

	public static final Message mtpCoreErrorSchemaValidationUnsupportedSchema(final Object key)
    {
	    return new Message("mtp.core.error.schema.validation.unsupported.schema", new Object[] { key });
    }

	/**
	 * Returns the shared instance, so two calls give the same object.
	 */
	public static final Message mtpCoreErrorSchemaValidationZoneidInvalid()
    {
	    return MESSAGE_MTP_CORE_ERROR_SCHEMA_VALIDATION_ZONEID_INVALID;
    }

	private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_CREDENTIALS = new Message("mtp.core.error.security.invalid.credentials");

	public static final Message mtpCoreErrorSecurityInvalidCredentials()
    {
	    return MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_CREDENTIALS;
    }

    private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_PASSWORD_COMPLEXITY = new Message("mtp.core.error.security.invalid.password.complexity");

	public static final Message mtpCoreErrorSecurityInvalidPasswordComplexity()
    {
	    return MESSAGE_MTP_CORE_ERROR_SECURITY_INVALID_PASSWORD_COMPLEXITY;
    }

    private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_CHANGE = new Message("mtp.core.error.security.password.change");

    public static final Message mtpCoreErrorSecurityPasswordChange()
    {
        return MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_CHANGE;
    }

    private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_RESET_LINK_EXPIRED = new Message("mtp.core.error.security.password.reset.link.expired");

    public static final Message mtpCoreErrorSecurityPasswordResetLinkExpired()
    {
        return MESSAGE_MTP_CORE_ERROR_SECURITY_PASSWORD_RESET_LINK_EXPIRED;
    }

    private static final Message MESSAGE_MTP_CORE_ERROR_SECURITY_PRIVILEGES = new Message("mtp.core.error.security.privileges");

	public static final Message mtpCoreErrorSecurityPrivileges()
    {
	    return MESSAGE_MTP_CORE_ERROR_SECURITY_PRIVILEGES;
    }

    /**
     * Like the other single-argument factories, this builds a new Message on every call, with the
     * argument at index 0.
     */
    public static final Message mtpCoreErrorServiceActionNotFound(final Object key)
    {
	    return new Message("mtp.core.error.service.action.not.found", new Object[] { key });
    }

    public static final Message mtpCoreErrorServiceActionhandlerCollectionNotFound(final Object key)
    {
	    return new Message("mtp.core.error.service.actionhandler.collection.not.found", new Object[] { key });
    }

    public static final Message mtpCoreErrorServiceActionhandlerNotFound(final Object key)
    {
	    return new Message("mtp.core.error.service.actionhandler.not.found", new Object[] { key });
    }

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_CANNOT_CREATE_RELATIONSHIP = new Message("mtp.core.error.service.cannot.create.relationship");

	public static final Message mtpCoreErrorServiceCannotCreateRelationship()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_CANNOT_CREATE_RELATIONSHIP;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_CANNOT_UPDATE_RELATIONSHIP = new Message("mtp.core.error.service.cannot.update.relationship");

	public static final Message mtpCoreErrorServiceCannotUpdateRelationship()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_CANNOT_UPDATE_RELATIONSHIP;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DEFINITION_CREATE_FAILED = new Message("mtp.core.error.service.definition.create.failed");

	public static final Message mtpCoreErrorServiceDefinitionCreateFailed()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DEFINITION_CREATE_FAILED;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND = new Message("mtp.core.error.service.definition.not.found");

	public static final Message mtpCoreErrorServiceDefinitionNotFound()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DEFINITION_NOT_FOUND;
	}

    public static final Message mtpCoreErrorServiceDefinitionNotFoundForModelType(final Object modelType)
    {
        return new Message("mtp.core.error.service.definition.not.found.for.model.type", new Object[] {modelType});
    }

    public static final Message mtpCoreErrorServiceDefinitionNotFoundForPath(final Object servicePath)
    {
        return new Message("mtp.core.error.service.definition.not.found.for.path", new Object[] {servicePath});
    }

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_BUILTINPERMISSION = new Message("mtp.core.error.service.delete.builtinpermission");

	public static final Message mtpCoreErrorServiceDeleteBuiltinpermission()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_BUILTINPERMISSION;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_BUILTINROLE = new Message("mtp.core.error.service.delete.builtinrole");

	public static final Message mtpCoreErrorServiceDeleteBuiltinrole()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_BUILTINROLE;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_GROUP = new Message("mtp.core.error.service.delete.group");

	public static final Message mtpCoreErrorServiceDeleteGroup()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_GROUP;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_PLATFORMROLE = new Message("mtp.core.error.service.delete.platformrole");

	public static final Message mtpCoreErrorServiceDeletePlatformrole()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_DELETE_PLATFORMROLE;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_ENTITY_NOT_FOUND = new Message("mtp.core.error.service.entity.not.found");

	public static final Message mtpCoreErrorServiceEntityNotFound()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_ENTITY_NOT_FOUND;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_HANDLER_BEAN_NOT_FOUND = new Message("mtp.core.error.service.handler.bean.not.found");

	public static final Message mtpCoreErrorServiceHandlerBeanNotFound()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_HANDLER_BEAN_NOT_FOUND;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_PROJECTIONS_ERROR = new Message("mtp.core.error.service.projections.error");

	public static final Message mtpCoreErrorServiceProjectionsError()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_PROJECTIONS_ERROR;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_TENANT_PROGRAMMATICNAME_DUPLICATE = new Message("mtp.core.error.service.tenant.programmaticname.duplicate");

	public static final Message mtpCoreErrorServiceTenantProgrammaticnameDuplicate()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_TENANT_PROGRAMMATICNAME_DUPLICATE;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_TENANT_USERNAME_DUPLICATE = new Message("mtp.core.error.service.tenant.username.duplicate");

	public static final Message mtpCoreErrorServiceTenantUsernameDuplicate()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_TENANT_USERNAME_DUPLICATE;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINGROUP = new Message("mtp.core.error.service.update.builtingroup");

	public static final Message mtpCoreErrorServiceUpdateBuiltingroup()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINGROUP;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINPERMISSION = new Message("mtp.core.error.service.update.builtinpermission");

	public static final Message mtpCoreErrorServiceUpdateBuiltinpermission()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINPERMISSION;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINROLE = new Message("mtp.core.error.service.update.builtinrole");

	public static final Message mtpCoreErrorServiceUpdateBuiltinrole()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_UPDATE_BUILTINROLE;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_USER_DELETE_LASTPLATFORMUSER = new Message("mtp.core.error.service.user.delete.lastplatformuser");

	public static final Message mtpCoreErrorServiceUserDeleteLastplatformuser()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_USER_DELETE_LASTPLATFORMUSER;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_USER_NAME_MISSING = new Message("mtp.core.error.service.user.name.missing");

	public static final Message mtpCoreErrorServiceUserNameMissing()
	{
		return MESSAGE_MTP_CORE_ERROR_SERVICE_USER_NAME_MISSING;
	}

	private static final Message MESSAGE_MTP_CORE_ERROR_SERVICE_USER_NODE_MISSING = new Message("mtp.core.error.service.user.node.missing");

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
        return MESSAGE_MTP_CORE_ERROR_SIGN_VALIDATION_FAILED;
    }

    public static final Message mtpCoreErrorSmsConfigurationError()
    {
        return MESSAGE_MTP_CORE_ERROR_SMS_CONFIGURATION_ERROR;
    }

    public static final Message mtpCoreErrorSmsInvalidProvider(final Object key)
    {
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
        return new Message("mtp.core.error.sms.missing.specific.provider", new Object[]{key});
    }

    public static final Message mtpCoreErrorSmsSenderFailed()
    {
        return MESSAGE_MTP_CORE_ERROR_SMS_SENDER_FAILED;
    }

	public static final Message mtpCoreErrorSystemConfigurationAlreadyExists()
	{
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
        return MESSAGE_MTP_CORE_ERROR_SYSTEM_MISSING_PASSWORD_RULE_TYPE;
    }

    /**
     * The key separates its last words with hyphens instead of dots, so it cannot be rebuilt from
     * the method name. It has to stay exactly as written.
     */
    public static final Message mtpCoreErrorSystemPasswordRulesFailedSchemaValidation(Object localizationParameter)
    {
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
	    return new Message("mtp.core.error.upgrader.modification.invalid", new Object[] { key });
    }

	public static final Message mtpCoreErrorUpgraderModificationUnsupported(final Object key)
    {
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
	    return new Message("mtp.core.error.version.too.small", new Object[] { key, key1 });
    }

	public static final Message mtpCoreInitProgressPageCurrentStep()
	{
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
	    return new Message("mtp.core.init.steps.startApplication", new Object[] { key });
    }

	public static final Message mtpCoreInitStepsStartplugin(final Object key)
    {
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
        return MESSAGE_MTP_CORE_PASSWORD_RECOVERY_SUBJECT;
    }

	public static final Message mtpCorePasswordRecoveryTemplatePrefixText()
	{
		return MESSAGE_MTP_CORE_PASSWORD_RECOVERY_TEMPLATE_PREFIX_TEXT;
	}

	public static final Message mtpCorePasswordRecoveryTemplateSuffixText(final Object key)
    {
	    // The key ends in the hyphenated "suffix-text", unlike the dotted
	    // "mtp.core.password.recovery" prefix before it.
	    return new Message("mtp.core.password.recovery.template.suffix-text", new Object[] { key });
    }

	public static final Message packageManagement()
	{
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
		return MESSAGE_TRELLIS_ADMINISTRATOR;
	}

	public static final Message trellisAdministratorGroup()
	{
		return MESSAGE_TRELLIS_ADMINISTRATOR_GROUP;
	}

	public static final Message trellisAdministratorGroupDescription()
	{
		return MESSAGE_TRELLIS_ADMINISTRATOR_GROUP_DESCRIPTION;
	}

	/**
	 * The key is just "user.management", without the mtp.core prefix the other keys shown here
	 * carry.
	 */
	private static final Message MESSAGE_USER_MANAGEMENT = new Message("user.management");

	public static final Message userManagement()
	{
		return MESSAGE_USER_MANAGEMENT;
	}

}

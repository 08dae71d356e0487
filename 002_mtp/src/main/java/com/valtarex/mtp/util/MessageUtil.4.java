package com.valtarex.mtp.util;

/**
 * Central factory for the error messages used across the platform. Each method pairs a fixed
 * dotted key, such as "mtp.core.error.crypto.failed", with any arguments the message needs. The
 * key string is exactly what getKey returns, so renaming one changes the key every consumer looks
 * up.
 */
public class MessageUtil {
	
	/**
	 * Immutable-by-convention pair of a localization key and its optional arguments. Both
	 * constructors are private, so only MessageUtil can create instances, and every message the
	 * program can raise comes from one of the factory methods below.
	 */
	public static class Message {
		
		/**
		 * Leaves localizationParameters null. This constructor is used only for the shared
		 * no-argument messages.
		 */
		private Message(String key) {
			this.key = key;
		}
		
		/**
		 * The array is kept as given, without copying or null checks on its elements. Null
		 * arguments are stored as they are.
		 */
		private Message(String key, Object[] localizationParameters) {
			this.key = key;
			this.localizationParameters = localizationParameters;
		}
		
		/**
		 * The key is fixed when the object is constructed and is one of the literal strings in
		 * this class.
		 */
		public String getKey() {
			return key;
		}
		
		/**
		 * Returns the stored array itself, not a copy. For messages built without arguments this
		 * is null rather than an empty array, so callers must check for null before reading the
		 * length or formatting.
		 */
		public Object[] getLocalizationParameters() {
			return localizationParameters;
		}
	
		/**
		 * The fields are neither private nor final, so code in this package can reassign them.
		 * Doing so on one of the shared no-argument instances would alter the message for every
		 * caller.
		 */
		String key;
		Object localizationParameters[];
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
		return new Message("mtp.core.error.app.packaging.error", new Object[] {corenamespace});
	}

	/**
	 * The array order is appVersion, platform, platformVersion. Reordering these arguments changes
	 * which value lands at index 0, 1 and 2 for whatever formats the message.
	 */
	public static final Message mtpCoreErrorAppPlatformVersionMismatch(Object appVersion, Object platform, Object platformVersion) {
		return new Message("mtp.core.error.app.platform.version.mismatch", new Object[] {appVersion, platform, platformVersion});
	}

	public static final Message mtpCoreErrorAppUpdateFailed(Object corenamespace) {
		return new Message("mtp.core.error.app.update.failed", new Object[] {corenamespace});
	}

	/**
	 * The handler is stored before the namespace: [handler, coreNameSpace].
	 */
	public static final Message mtpCoreErrorAppHandlerFailed(Object handler, Object coreNameSpace) {
		return new Message("mtp.core.error.app.handler.failed", new Object[] {handler, coreNameSpace});
	}

	public static final Message mtpCoreErrorAppmanagerAppCannotBeDownloaded(Object appNamespace) {
		return new Message("mtp.core.error.appmanager.app-cannot-be-downloaded", new Object[] {appNamespace});
	}

	public static final Message mtpCoreErrorAppmanagerAppDownloadedNotAZipFile(Object appNamespace) {
		return new Message("mtp.core.error.appmanager.app-downloaded-not-a-zip-file", new Object[] {appNamespace});
	}

	public static final Message mtpCoreErrorAppmanagerAppNotInstallableOrUpgradable(Object appNamespace) {
		return new Message("mtp.core.error.appmanager.app-not-installable-or-upgradable", new Object[] {appNamespace});
	}

	public static final Message mtpCoreErrorAppmanagerAppNotInstalled(Object appNamespace) {
		return new Message("mtp.core.error.appmanager.app-not-installed", new Object[] {appNamespace});
	}

	public static final Message mtpCoreErrorAppmanagerAppstoreConfigInvalidUri(Object uri) {
		return new Message("mtp.core.error.appmanager.appstore.config.invalid_uri", new Object[] {uri});
	}
	
	/**
	 * Returns the shared instance rather than a new one, so callers must not modify it.
	 */
	public static final Message mtpCoreErrorAppmanagerAppstoreConfigInvalidUsernamePassword() {
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_INVALID_USERNAME_PASSWORD;
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreConfigMissingPassword() {
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_MISSING_PASSWORD;
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreConfigMissingUri() {
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_MISSING_URI;
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreConfigMissingUsername() {
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_CONFIG_MISSING_USERNAME;
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreInvalidJsonDocument() {
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_INVALID_JSON_DOCUMENT;
	}

	public static final Message mtpCoreErrorAppmanagerAppstoreInvalidProtocol(Object uri) {
		return new Message("mtp.core.error.appmanager.appstore.invalid_protocol", new Object[] {uri});
	}

	public static final Message mtpCoreErrorAppmanagerAppstoreIoException(Object uri) {
		return new Message("mtp.core.error.appmanager.appstore.io_exception", new Object[] {uri});
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreMissingEntity() {
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_APPSTORE_MISSING_ENTITY;
	}
	
	/**
	 * The response object is stored as it is, not converted to text here.
	 */
	public static final Message mtpCoreErrorAppmanagerAppstoreUnexpectedHttpResponse(Object response) {
		return new Message("mtp.core.error.appmanager.appstore.unexpected_http_response", new Object[] {response});
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreUnsupportedContentType(Object type) {
		return new Message("mtp.core.error.appmanager.appstore.unsupported_content_type", new Object[] {type});
	}
	
	public static final Message mtpCoreErrorAppmanagerAppstoreUriSyntaxException(Object uri) {
		return new Message("mtp.core.error.appmanager.appstore.uri_syntax_exception", new Object[] {uri});
	}

	/**
	 * The arguments are stored as [appNamespace, piece], so the namespace always comes first.
	 */
	public static final Message mtpCoreErrorAppmanagerManifestMissingInformation(Object appNamespace, Object piece) {
		return new Message("mtp.core.error.appmanager.manifest-missing-information", new Object[] {appNamespace, piece});
	}

	/**
	 * The arguments are stored as [appNamespace, desiredDependency].
	 */
	public static final Message mtpCoreErrorAppmanagerManifestNeedsMissingDependency(Object appNamespace, Object desiredDependency) {
		return new Message("mtp.core.error.appmanager.manifest-needs-missing-dependency", new Object[] {appNamespace, desiredDependency});
	}

	public static final Message mtpCoreErrorAppmanagerResolveMissingApplicationResource() {
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_RESOLVE_MISSING_APPLICATION_RESOURCE;
	}

	/**
	 * Takes only the namespace, unlike the plugin_dependency variant, which also takes version
	 * bounds.
	 */
	public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedMissingPluginDependency(Object coreNamespace) {
		return new Message("mtp.core.error.appmanager.resolve.requirement.unsatisfied.missing_plugin_dependency", new Object[] {coreNamespace});
	}

    /**
     * Four arguments are stored in the order coreNamespace, minVersion, maxVersion, patchVersions.
     * Any of them may be null, and a null is kept at its index.
     */
    public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedPluginDependency(Object coreNamespace,	Object minVersion, Object maxVersion, Object patchVersions) {
		return new Message("mtp.core.error.appmanager.resolve.requirement.unsatisfied.plugin_dependency", new Object[] {coreNamespace, minVersion, maxVersion, patchVersions});
	}

	/**
	 * The stored order is the requiring coreNamespace first, then the resolved namespace, resolved
	 * version and resolved patch versions.
	 */
	public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedResolvedPluginDependency(Object coreNamespace, Object resolvedCoreNamespace, Object resolvedVersion, Object resolvedPatchVersions) {
		return new Message("mtp.core.error.appmanager.resolve.requirement.unsatisfied.resolved_plugin_dependency", new Object[] {coreNamespace, resolvedCoreNamespace, resolvedVersion, resolvedPatchVersions});
	}

	public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedUnknownRequirement() {
		return MESSAGE_MTP_CORE_ERROR_APPMANAGER_RESOLVE_REQUIREMENT_UNSATISFIED_UNKNOWN_REQUIREMENT;
	}

	/**
	 * The platform name is stored at index 0.
	 */
	public static final Message mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedUnsupportedPlatform(Object platformName) {
		return new Message("mtp.core.error.appmanager.resolve.requirement.unsatisfied.unsupported_platform", new Object[] {platformName});
	}

	/**
	 * The manifest version is stored as the single argument.
	 */
	public static final Message mtpCoreErrorAppmanagerResolveUnsupportedVersion(Object manifestVersion) {
		return new Message("mtp.core.error.appmanager.resolve.unsupported_version", new Object[] {manifestVersion});
	}

	/**
	 * Shared instance. The bulk failure message carries no arguments, so callers cannot attach
	 * request details to it.
	 */
	public static final Message mtpCoreErrorBulkRequestFailed() {
		return MESSAGE_MTP_CORE_ERROR_BULK_REQUEST_FAILED;
	}

	/**
	 * Shared instance with no arguments, like the other no-argument getters.
	 */
	public static final Message mtpCoreErrorCollectionActionDeleteWithQueryEmpty() {
		return MESSAGE_MTP_CORE_ERROR_COLLECTION_ACTION_DELETE_WITH_QUERY_EMPTY;
	}

	public static final Message mtpCoreErrorCertAddFailed() {
		return MESSAGE_MTP_CORE_ERROR_CERT_ADD_FAILED;
	}

	public static final Message mtpCoreErrorCertificateStore() {
		return MESSAGE_MTP_CORE_ERROR_CERTIFICATE_STORE;
	}

	/**
	 * The command value is the only argument and is stored at index 0.
	 */
	public static final Message mtpCoreErrorCommandNotFound(Object command) {
		return new Message("mtp.core.error.command.not.found", new Object[] {command});
	}

	public static final Message mtpCoreErrorCommandSchemaNotFound(Object command) {
		return new Message("mtp.core.error.command.schema.not.found", new Object[] {command});
	}

	public static final Message mtpCoreErrorCryptoFailed() {
		return MESSAGE_MTP_CORE_ERROR_CRYPTO_FAILED;
	}

	public static final Message mtpCoreErrorDataImportDescriptorExtraction() {
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_DESCRIPTOR_EXTRACTION;
	}

	public static final Message mtpCoreErrorDataImportDescriptorParsing() {
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_DESCRIPTOR_PARSING;
	}

	public static final Message mtpCoreErrorDataImportFailed() {
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_FAILED;
	}

	/**
	 * The class name is passed through as an Object, so callers may pass a Class or a String and
	 * it is stored unchanged.
	 */
	public static final Message mtpCoreErrorDataImportFailedCreateInstance(Object classname) {
		return new Message("mtp.core.error.data.import.failed.create.instance", new Object[] {classname});
	}

	public static final Message mtpCoreErrorDataImportFileExtensionNotsupported() {
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_FILE_EXTENSION_NOTSUPPORTED;
	}

	public static final Message mtpCoreErrorDataImportMissingName() {
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_MISSING_NAME;
	}

	public static final Message mtpCoreErrorDataImportPartialFailure() {
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_PARTIAL_FAILURE;
	}

	public static final Message mtpCoreErrorDataImportPathNotfound() {
		return MESSAGE_MTP_CORE_ERROR_DATA_IMPORT_PATH_NOTFOUND;
	}

	public static final Message mtpCoreErrorDataImportServiceNotfound(Object importService) {
		return new Message("mtp.core.error.data.import.service.notfound", new Object[] {importService});
	}

	public static final Message mtpCoreErrorDataValidationFinalPropertyDifferent(Object propName) {
		return new Message("mtp.core.error.data.validation.final.property.different", new Object[] {propName});
	}

	public static final Message mtpCoreErrorDatabaseCannotParseEntity() {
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
		return MESSAGE_MTP_CORE_ERROR_DATABASE_ERROR;
	}

	public static final Message mtpCoreErrorDatabaseExecutionTimeout() {
		return MESSAGE_MTP_CORE_ERROR_DATABASE_EXECUTION_TIMEOUT;
	}

	public static final Message mtpCoreErrorDatabaseTimeout() {
		return MESSAGE_MTP_CORE_ERROR_DATABASE_TIMEOUT;
	}

	public static final Message mtpCoreErrorDataloaderCannotLoadInstance(Object classname) {
		return new Message("mtp.core.error.dataloader.cannot.load.instance", new Object[] {classname});
	}

	public static final Message mtpCoreErrorDataloaderInvalidAction(Object action) {
		return new Message("mtp.core.error.dataloader.invalid.action", new Object[] {action});
	}

	public static final Message mtpCoreErrorDataloaderInvalidJsonpatch(Object jsonpatch) {
		return new Message("mtp.core.error.dataloader.invalid.jsonpatch", new Object[] {jsonpatch});
	}

	public static final Message mtpCoreErrorDataloaderInvalidMatchmaker() {
		return MESSAGE_MTP_CORE_ERROR_DATALOADER_INVALID_MATCHMAKER;
	}

	public static final Message mtpCoreErrorDataloaderJsonpatchFailed(Object jsonpatch) {
		return new Message("mtp.core.error.dataloader.jsonpatch.failed", new Object[] {jsonpatch});
	}

	public static final Message mtpCoreErrorDataloaderParserDescriptor() {
		return MESSAGE_MTP_CORE_ERROR_DATALOADER_PARSER_DESCRIPTOR;
	}

	public static final Message mtpCoreErrorDataloaderReplaceExtramatch() {
		return MESSAGE_MTP_CORE_ERROR_DATALOADER_REPLACE_EXTRAMATCH;
	}

	public static final Message mtpCoreErrorDataloaderReplaceNomatch() {
		return MESSAGE_MTP_CORE_ERROR_DATALOADER_REPLACE_NOMATCH;
	}

	public static final Message mtpCoreErrorDataloaderServiceNotfound(Object dataservice) {
		return new Message("mtp.core.error.dataloader.service.notfound", new Object[] {dataservice});
	}

	public static final Message mtpCoreErrorEmailMalformedMessage() {
		return MESSAGE_MTP_CORE_ERROR_EMAIL_MALFORMED_MESSAGE;
	}

	public static final Message mtpCoreErrorEmailMissingMessage() {
		return MESSAGE_MTP_CORE_ERROR_EMAIL_MISSING_MESSAGE;
	}

	public static final Message mtpCoreErrorEmailMissingParameter() {
		return MESSAGE_MTP_CORE_ERROR_EMAIL_MISSING_PARAMETER;
	}

	public static final Message mtpCoreErrorEmailRecoveryTemplateNotLoaded(Object key) {
		return new Message("mtp.core.error.email.recovery-template-not-loaded", new Object[] {key});
	}

	public static final Message mtpCoreErrorEmailRegistryKeyMissing(Object key) {
		return new Message("mtp.core.error.email.registry-key-missing", new Object[] {key});
	}

	public static final Message mtpCoreErrorEmailRegistryNotPopulated() {
		return MESSAGE_MTP_CORE_ERROR_EMAIL_REGISTRY_NOT_POPULATED;
	}

	public static final Message mtpCoreErrorEmailSenderFailed() {
		return MESSAGE_MTP_CORE_ERROR_EMAIL_SENDER_FAILED;
	}

	public static final Message mtpCoreErrorEmailServerConfigurationAlreadyExists() {
		return MESSAGE_MTP_CORE_ERROR_EMAIL_SERVER_CONFIGURATION_ALREADY_EXISTS;
	}

	/**
	 * Takes the missing key as its single argument, matching the non-TLS registry variant's key
	 * argument.
	 */
	public static final Message mtpCoreErrorEmailTlsRegistryKeyMissing(Object key) {
		return new Message("mtp.core.error.email.tls-registry-key-missing", new Object[] {key});
	}

	public static final Message mtpCoreErrorExportRecordFailed() {
		return MESSAGE_MTP_CORE_ERROR_EXPORT_RECORD_FAILED;
	}

	public static final Message mtpCoreErrorExportRequestFailed() {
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
		return new Message("mtp.core.error.file.duplicate.error", new Object[] {fileName});
	}

	public static final Message mtpCoreErrorFileMetadataParse() {
		return MESSAGE_MTP_CORE_ERROR_FILE_METADATA_PARSE;
	}

	public static final Message mtpCoreErrorFileNotFound() {
		return MESSAGE_MTP_CORE_ERROR_FILE_NOT_FOUND;
	}

	public static final Message mtpCoreErrorFileStoreGridfs() {
		return MESSAGE_MTP_CORE_ERROR_FILE_STORE_GRIDFS;
	}

	public static final Message mtpCoreErrorFileUpdateFailed() {
		return MESSAGE_MTP_CORE_ERROR_FILE_UPDATE_FAILED;
	}

	public static final Message mtpCoreErrorHttpMessageUnreadable() {
		return MESSAGE_MTP_CORE_ERROR_HTTP_MESSAGE_UNREADABLE;
	}

	/**
	 * The status code appears only in the method and constant names. The message carries no
	 * arguments, so one shared instance serves every response with that status.
	 */
	public static final Message mtpCoreErrorHttpStatus400() {
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_400;
	}

	public static final Message mtpCoreErrorHttpStatus401() {
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_401;
	}

	public static final Message mtpCoreErrorHttpStatus403() {
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_403;
	}

	public static final Message mtpCoreErrorHttpStatus404() {
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_404;
	}

	public static final Message mtpCoreErrorHttpStatus405() {
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_405;
	}

	public static final Message mtpCoreErrorHttpStatus415() {
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_415;
	}

	public static final Message mtpCoreErrorHttpStatus500() {
		return MESSAGE_MTP_CORE_ERROR_HTTP_STATUS_500;
	}

	public static final Message mtpCoreErrorInvalidRelationshipPath() {
		return MESSAGE_MTP_CORE_ERROR_INVALID_RELATIONSHIP_PATH;
	}

}

package com.valtarex.mtp.util;

/**
 * Static catalog of localization messages, each a key string plus optional parameters. Keys with
 * no placeholders are built once as shared constants. Keys that take a value are built fresh on
 * every call, so one caller's argument never ends up in another caller's message.
 */
public class MessageUtil
{
    // core.emails.create
    private static final Message MESSAGE_CORE_EMAILS_CREATE = new Message("core.emails.create");

    // core.emails.sendtestemail
    private static final Message MESSAGE_CORE_EMAILS_SENDTESTEMAIL =
            new Message("core.emails.sendtestemail");

    // core.events.read.Application
    private static final Message MESSAGE_CORE_EVENTS_READ_APPLICATION =
            new Message("core.events.read.Application");

    // core.events.read.Audit
    private static final Message MESSAGE_CORE_EVENTS_READ_AUDIT =
            new Message("core.events.read.Audit");

    // core.events.read.AuthAndUserProfile
    private static final Message MESSAGE_CORE_EVENTS_READ_AUTHANDUSERPROFILE =
            new Message("core.events.read.AuthAndUserProfile");

    // core.events.read.Device
    private static final Message MESSAGE_CORE_EVENTS_READ_DEVICE =
            new Message("core.events.read.Device");

    // core.events.read.System
    private static final Message MESSAGE_CORE_EVENTS_READ_SYSTEM =
            new Message("core.events.read.System");

    // core.events.read.SystemAdmin
    private static final Message MESSAGE_CORE_EVENTS_READ_SYSTEMADMIN =
            new Message("core.events.read.SystemAdmin");

    // core.filemanager.create
    private static final Message MESSAGE_CORE_FILEMANAGER_CREATE =
            new Message("core.filemanager.create");

    // core.filemanager.delete
    private static final Message MESSAGE_CORE_FILEMANAGER_DELETE =
            new Message("core.filemanager.delete");

    // core.filemanager.read
    private static final Message MESSAGE_CORE_FILEMANAGER_READ =
            new Message("core.filemanager.read");

    // core.filemanager.update
    private static final Message MESSAGE_CORE_FILEMANAGER_UPDATE =
            new Message("core.filemanager.update");

    // core.import.create
    private static final Message MESSAGE_CORE_IMPORT_CREATE = new Message("core.import.create");

    // core.jobs.create
    private static final Message MESSAGE_CORE_JOBS_CREATE = new Message("core.jobs.create");

    // core.jobs.delete
    private static final Message MESSAGE_CORE_JOBS_DELETE = new Message("core.jobs.delete");

    // core.jobs.read
    private static final Message MESSAGE_CORE_JOBS_READ = new Message("core.jobs.read");

    // core.manage.create
    private static final Message MESSAGE_CORE_MANAGE_CREATE = new Message("core.manage.create");

    // core.manage.delete
    private static final Message MESSAGE_CORE_MANAGE_DELETE = new Message("core.manage.delete");

    // core.manage.read
    private static final Message MESSAGE_CORE_MANAGE_READ = new Message("core.manage.read");

    // core.manage.update
    private static final Message MESSAGE_CORE_MANAGE_UPDATE = new Message("core.manage.update");

    // core.metadatadefinitions.create
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_CREATE =
            new Message("core.metadatadefinitions.create");

    // core.metadatadefinitions.delete
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_DELETE =
            new Message("core.metadatadefinitions.delete");

    // core.metadatadefinitions.read
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_READ =
            new Message("core.metadatadefinitions.read");

    // core.metadatadefinitions.update
    private static final Message MESSAGE_CORE_METADATADEFINITIONS_UPDATE =
            new Message("core.metadatadefinitions.update");

    // core.missing.featurename.exception
    private static final Message MESSAGE_CORE_MISSING_FEATURENAME_EXCEPTION =
            new Message("core.missing.featurename.exception");

    // core.missing.username.exception
    private static final Message MESSAGE_CORE_MISSING_USERNAME_EXCEPTION =
            new Message("core.missing.username.exception");

    // core.notfound.username.exception
    private static final Message MESSAGE_CORE_NOTFOUND_USERNAME_EXCEPTION =
            new Message("core.notfound.username.exception");

    // core.permissions.create
    private static final Message MESSAGE_CORE_PERMISSIONS_CREATE =
            new Message("core.permissions.create");

    // core.permissions.delete
    private static final Message MESSAGE_CORE_PERMISSIONS_DELETE =
            new Message("core.permissions.delete");

    // core.permissions.read
    private static final Message MESSAGE_CORE_PERMISSIONS_READ =
            new Message("core.permissions.read");

    // core.permissions.update
    private static final Message MESSAGE_CORE_PERMISSIONS_UPDATE =
            new Message("core.permissions.update");

    // core.plugins.create
    private static final Message MESSAGE_CORE_PLUGINS_CREATE = new Message("core.plugins.create");

    // core.plugins.delete
    private static final Message MESSAGE_CORE_PLUGINS_DELETE = new Message("core.plugins.delete");

    // core.plugins.disable
    private static final Message MESSAGE_CORE_PLUGINS_DISABLE = new Message("core.plugins.disable");

    // core.plugins.enable
    private static final Message MESSAGE_CORE_PLUGINS_ENABLE = new Message("core.plugins.enable");

    // core.plugins.read
    private static final Message MESSAGE_CORE_PLUGINS_READ = new Message("core.plugins.read");

    // core.plugins.start
    private static final Message MESSAGE_CORE_PLUGINS_START = new Message("core.plugins.start");

    // core.plugins.stop
    private static final Message MESSAGE_CORE_PLUGINS_STOP = new Message("core.plugins.stop");

    // core.plugins.update
    private static final Message MESSAGE_CORE_PLUGINS_UPDATE = new Message("core.plugins.update");

    // core.queuelisteners.create
    private static final Message MESSAGE_CORE_QUEUELISTENERS_CREATE =
            new Message("core.queuelisteners.create");

    /**
     * Pairs a key with the values to place into its localized text. Both constructors are private,
     * so instances come only from MessageUtil; a nested class's private constructors stay
     * reachable from the enclosing class.
     */
    public static class Message
    {
        /**
         * Package access rather than private, so code in com.valtarex.mtp.util can reassign it. On
         * a shared constant, that reassignment is seen by every later caller of the matching
         * accessor.
         */
        String   key;

        /**
         * Null for every message built with the key-only constructor. Consumers must read null as
         * "no parameters" and not expect an empty array.
         */
        Object[] localizationParameters;

        /**
         * Used for the shared constants; localizationParameters is left null.
         */
        private Message(String key)
        {
            this.key = key;
        }

        private Message(String key, Object[] localizationParameters)
        {
            this.key = key;
            // Keeps the caller's array reference as given, not a copy, so later writes to that
            // array show up in this message.
            this.localizationParameters = localizationParameters;
        }

        public String getKey()
        {
            return key;
        }

        /**
         * Returns the stored array itself, or null for a parameterless message. A write through
         * the returned array changes this message for every holder of the same instance.
         */
        public Object[] getLocalizationParameters()
        {
            return localizationParameters;
        }
    }

    /**
     * Like every no-argument accessor here, this returns the same instance on each call, so two
     * results compare equal with ==. Anything done to that instance is shared by all callers.
     */
    public static final Message coreEmailsCreate()
    {
        return MESSAGE_CORE_EMAILS_CREATE;
    }

    public static final Message coreEmailsSendtestemail()
    {
        return MESSAGE_CORE_EMAILS_SENDTESTEMAIL;
    }

    public static final Message coreEventsReadApplication()
    {
        return MESSAGE_CORE_EVENTS_READ_APPLICATION;
    }

    public static final Message coreEventsReadAudit()
    {
        return MESSAGE_CORE_EVENTS_READ_AUDIT;
    }

    public static final Message coreEventsReadAuthanduserprofile()
    {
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
        return MESSAGE_CORE_EVENTS_READ_SYSTEMADMIN;
    }

    public static final Message coreFilemanagerCreate()
    {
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
        return MESSAGE_CORE_IMPORT_CREATE;
    }

    public static final Message coreJobsCreate()
    {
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
        return MESSAGE_CORE_MISSING_FEATURENAME_EXCEPTION;
    }

    public static final Message coreMissingUsernameException()
    {
        return MESSAGE_CORE_MISSING_USERNAME_EXCEPTION;
    }

    public static final Message coreNotfoundUsernameException()
    {
        return MESSAGE_CORE_NOTFOUND_USERNAME_EXCEPTION;
    }

    public static final Message corePermissionsCreate()
    {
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
        return MESSAGE_CORE_PLUGINS_START;
    }

    public static final Message corePluginsStop()
    {
        return MESSAGE_CORE_PLUGINS_STOP;
    }

    public static final Message corePluginsUpdate()
    {
        return MESSAGE_CORE_PLUGINS_UPDATE;
    }

    public static final Message coreQueuelistenersCreate()
    {
        return MESSAGE_CORE_QUEUELISTENERS_CREATE;
    }

    public static final Message coreQueuelistenersRead()
    {
        return MESSAGE_CORE_QUEUELISTENERS_READ;
    }
    
    public static final Message coreQueuesCreate()
    {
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
        return MESSAGE_CORE_SMSMESSAGES_SENDTESTSMS;
    }
    
    public static final Message coreTenantsCreate()
    {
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
        return MESSAGE_CORE_USERS_CREATE;
    }
    
    public static final Message coreUsersDelete()
    {
        return MESSAGE_CORE_USERS_DELETE;
    }
    
    public static final Message coreUsersGetfeaturepermissions()
    {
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
        return MESSAGE_DATA_IMPORT;
    }

    public static final Message fileManagement()
    {
        return MESSAGE_FILE_MANAGEMENT;
    }

    /**
     * The licensing messages carry no parameters, so any detail such as a feature name or count
     * cannot travel inside the Message itself.
     */
    public static final Message mtpCoreLicensingApiErrorActionNameNotSpecifiedInHandler()
    {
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
        return MESSAGE_MTP_CORE_LICENSING_ENFORCEMENT_ERROR_FEATURES_NOT_INITIALIZED;
    }

    public static final Message mtpCoreLicensingEnforcementErrorGracePeriodExceeded()
    {
        return MESSAGE_MTP_CORE_LICENSING_ENFORCEMENT_ERROR_GRACE_PERIOD_EXCEEDED;
    }

    public static final Message mtpCoreLicensingEnforcementErrorLicensingConfigurationNotInitialized()
    {
        return MESSAGE_MTP_CORE_LICENSING_ENFORCEMENT_ERROR_LICENSING_CONFIGURATION_NOT_INITIALIZED;
    }

    public static final Message mtpCoreLicensingServiceErrorInvalidFeatureCount()
    {
        return MESSAGE_MTP_CORE_LICENSING_SERVICE_ERROR_INVALID_FEATURE_COUNT;
    }

    public static final Message mtpCoreLicensingServiceErrorLicenseExceeded()
    {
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
        return MESSAGE_MTP_CORE_APPMANAGER_VERIFYING_DEPENDENCIES_TO_REMOVE;
    }

    public static final Message mtpCoreAppmanagerVerifyingManifest()
    {
        return MESSAGE_MTP_CORE_APPMANAGER_VERIFYING_MANIFEST;
    }

    public static final Message mtpCoreAppmanagerWaitingForAnotherInstall()
    {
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

}

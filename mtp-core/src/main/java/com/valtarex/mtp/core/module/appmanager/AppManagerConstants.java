/*
 * Holds the string keys, lock and command names, and enums that the application manager uses to
 * describe jobs, installation phases and events. The public string constants are names for job
 * fields such as id, result, progress and state, plus the lock and the install and uninstall
 * commands. JobState and InstallationPhase override toString, so printing a constant yields its
 * label or localization key instead of the Java name. EventType pairs each install, upgrade or
 * uninstall event with an event id, a default message template and one of two severity labels.
 */
package com.valtarex.mtp.core.module.appmanager;

/**
 * Class that contains the constants used by the Application Manager.
 * 
 * 
 */
public class AppManagerConstants {
    public static final String APPLICATION_ID = "applicationId";
    public static final String APPLICATION_NAME = "applicationName";;
    public static final String EXECUTION_TYPE = "executionType";
    public static final String FAILURE_REASON = "failureReason";
    public static final String RESULT = "result";
    /**
     * The key text is "startTime"; the controller reads this field from the optional JSON body of
     * install, upgrade and uninstall requests.
     */
    public static final String INSTALLER_START_TIME = "startTime";
    public static final String TAF_INSTALLER_LOCK = "taf-installer-lock";
    public static final String TAF_INSTALLER_COMMAND = "tafAppInstall";
    public static final String TAF_UNINSTALL_COMMAND = "tafAppUninstall";
    public static final String EXECUTION_TYPE_UNINSTALL = "UNINSTALL";
    public static final String ERROR_CODE = "errorCode";
    public static final String JOB_ID = "jobId";
    public static final String SCHEDULED_JOB_ID = "scheduledJobId";
    public static final String PROGRESS = "progress";
    public static final String STATE = "state";
    public static final String INFO = "info";
    /**
     * These severity labels are private to the outer class, but the nested EventType can still
     * reference them; of the twelve events, only the three FAILED ones use the Critical label.
     */
    private static final String EVENT_SEVERITY_INFO = "Information";
    private static final String EVENT_SEVERITY_CRITICAL = "Critical";

    public enum JobState {
        SUCCESSFUL("Successful"), FAILED("Failed"), NOT_REQUIRED("Not Required"), IN_PROGRESS("In Progress");

        private String state;

        /**
         * The label is set once here and never changed.
         */
        JobState(String state) {
            this.state = state;
        }

        /**
         * Returns the display label, so NOT_REQUIRED prints as "Not Required" and IN_PROGRESS as
         * "In Progress", while name() still gives the Java constant name.
         */
        @Override
        public String toString() {
            return state;
        }
    }

    public enum InstallationPhase {
        DOWNLOADING_APPLICATION("mtp.core.appmanager.downloading-application"), 
        WAITING_FOR_ANOTHER_INSTALLATION("mtp.core.appmanager.waiting-for-another-install"),
        CHECKING_APP_STORE("mtp.core.appmanager.checking-app-store"), 
        VERIFYING_MANIFEST("mtp.core.appmanager.verifying-manifest"),
        /**
         * Its key ends in installing-dependency and does not echo the constant name, so search by
         * the key when tracing this phase's message.
         */
        INSTALLING_ARTIFACT("mtp.core.appmanager.installing-dependency"), 
        STARTING_UP_SERVICES("mtp.core.appmanager.starting-services"),
        UNINSTALLING_ARTIFACT("mtp.core.appmanager.uninstalling-artifact"),
        VERIFYING_DEPENDENCIES_TO_REMOVE("mtp.core.appmanager.verifying-dependencies-to-remove");

        private String localizationString;

        InstallationPhase(String localizationString) {
            this.localizationString = localizationString;
        }

        /**
         * Returns the localization key rather than readable text, so a caller must resolve it
         * through a message lookup before showing it.
         */
        @Override
        public String toString() {
            return this.localizationString;
        }
    }

    public enum EventType {
        /**
         * Each template holds one positional placeholder {0}, which takes the first formatting
         * argument, the application named in the text.
         */
        UPGRADE_SCHEDULED("t_evt_appmgr_upgradeScheduled", "Application {0} is scheduled to be upgraded.", EVENT_SEVERITY_INFO), 
        UPGRADE_STARTED("t_evt_appmgr_upgradeStarted", "Application {0} upgrade has started.", EVENT_SEVERITY_INFO), 
        UPGRADE_SUCCESSFUL("t_evt_appmgr_upgradeSuccessful", "Application {0} was upgraded successfully.", EVENT_SEVERITY_INFO), 
        UPGRADE_FAILED("t_evt_appmgr_upgradeFailed", "Application {0} failed to upgrade successfully.", EVENT_SEVERITY_CRITICAL), 
        INSTALLATION_SCHEDULED("t_evt_appmgr_installScheduled", "Application {0} is scheduled to be installed.", EVENT_SEVERITY_INFO),
        INSTALLATION_STARTED("t_evt_appmgr_installStarted", "Application {0} installation has started.", EVENT_SEVERITY_INFO), 
        INSTALLATION_SUCCESSFUL("t_evt_appmgr_installSuccessful", "Application {0} was installed successfully.", EVENT_SEVERITY_INFO),
        INSTALLATION_FAILED("t_evt_appmgr_installFailed", "Application {0} failed to be installed successfully.", EVENT_SEVERITY_CRITICAL), 
        UNINSTALL_SCHEDULED("t_evt_appmgr_uninstallScheduled", "Application {0} is scheduled to be uninstalled.", EVENT_SEVERITY_INFO),
        UNINSTALL_STARTED("t_evt_appmgr_uninstallStarted", "Application {0} uninstallation has started.", EVENT_SEVERITY_INFO), 
        UNINSTALL_SUCCESSFUL("t_evt_appmgr_uninstallSuccessful", "Application {0} was uninstalled successfully.", EVENT_SEVERITY_INFO),
        UNINSTALL_FAILED("t_evt_appmgr_uninstallFailed", "Application {0} failed to uninstall successfully.", EVENT_SEVERITY_CRITICAL);

        private String eventID;
        private String defaultMessageTemplate;
        private String severity;

        /**
         * All three values are fixed per constant; the getters below return them unchanged.
         */
        EventType(String eventID, String defaultMessageTemplate, String severity) {
            this.eventID = eventID;
            this.defaultMessageTemplate = defaultMessageTemplate;
            this.severity = severity;
        }

        public String getEventID() {
            return this.eventID;
        }

        public String getTemplate() {
            return this.defaultMessageTemplate;
        }

        public String getSeverity() {
            return this.severity;
        }
    }
}

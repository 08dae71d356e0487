package com.valtarex.mtp.core.module.licensing.util;

/**
 * Holds the licensing message keys and factories for Message objects. The key string values are
 * lookup keys, so changing one changes which localized text is found.
 */
public class MessageUtil {

    public static final String API_ERROR_ACTION_NAME_NOT_SPECIFIED_IN_HANDLER    = "mtp-core-licensing.api.error.action-name-not-specified-in-handler";
    public static final String API_ERROR_ADAPTER_NOT_PRESENT                     = "mtp-core-licensing.api.error.adapter-not-present";
    public static final String API_ERROR_EXTENDED_PATH_NOT_SPECIFIED_IN_HANDLER  = "mtp-core-licensing.api.error.extended-path-not-specified-in-handler";
    public static final String API_ERROR_MISSING_HANDLER_PARAMETER               = "mtp-core-licensing.api.error.missing-handler-parameter";

    public static final String ENFORCEMENT_ERROR_FEATURES_NOT_INITIALIZED        = "mtp-core-licensing.enforcement.error.features-not-initialized";
    public static final String ENFORCEMENT_ERROR_GRACE_PERIOD_EXCEEDED           = "mtp-core-licensing.enforcement.error.grace-period-exceeded";
    public static final String ENFORCEMENT_ERROR_LICENSING_CONFIGURATION_NOT_INITIALIZED = "mtp-core-licensing.enforcement.error.licensing-configuration-not-initialized";

    public static final String SERVICE_ERROR_INVALID_FEATURE_COUNT               = "mtp-core-licensing.service.error.invalid-feature-count";
    public static final String SERVICE_ERROR_LICENSE_EXCEEDED                    = "mtp-core-licensing.service.error.license-exceeded";
    public static final String SERVICE_ERROR_MISSING_ACTION_ID                   = "mtp-core-licensing.service.error.missing-action-id";
    public static final String SERVICE_ERROR_MISSING_ACTION_PARAMETERS           = "mtp-core-licensing.service.error.missing-action-parameters";
    public static final String SERVICE_ERROR_MISSING_FEATURE_COUNT               = "mtp-core-licensing.service.error.missing-feature-count";
    public static final String SERVICE_ERROR_SERVICE_DOES_NOT_HAVE_PATH          = "mtp-core-licensing.service.error.service-does-not-have-path";
    public static final String SERVICE_ERROR_SERVICE_NOT_EXPOSED_FOR_TYPE        = "mtp-core-licensing.service.error.service-not-exposed-for-type";
    public static final String SERVICE_ERROR_UNABLE_TO_GET_DOMAIN_SERVICE_FOR_PATH = "mtp-core-licensing.service.error.unable-to-get-domain-service-for-path";

    /*
     * Pre-built versions to avoid construction in processing
     */

    private static final Message MESSAGE_API_ERROR_ACTION_NAME_NOT_SPECIFIED_IN_HANDLER    = new Message(API_ERROR_ACTION_NAME_NOT_SPECIFIED_IN_HANDLER);
    /**
     * The parameterless messages are single shared instances handed to every caller, so they must
     * never be modified. Their localizationParameters stay null rather than an empty array.
     */
    private static final Message MESSAGE_API_ERROR_ADAPTER_NOT_PRESENT                      = new Message(API_ERROR_ADAPTER_NOT_PRESENT);
    private static final Message MESSAGE_API_ERROR_EXTENDED_PATH_NOT_SPECIFIED_IN_HANDLER  = new Message(API_ERROR_EXTENDED_PATH_NOT_SPECIFIED_IN_HANDLER);
    private static final Message MESSAGE_API_ERROR_MISSING_HANDLER_PARAMETER                = new Message(API_ERROR_MISSING_HANDLER_PARAMETER);

    private static final Message MESSAGE_ENFORCEMENT_ERROR_FEATURES_NOT_INITIALIZED         = new Message(ENFORCEMENT_ERROR_FEATURES_NOT_INITIALIZED);
    private static final Message MESSAGE_ENFORCEMENT_ERROR_GRACE_PERIOD_EXCEEDED            = new Message(ENFORCEMENT_ERROR_GRACE_PERIOD_EXCEEDED);
    private static final Message MESSAGE_ENFORCEMENT_ERROR_LICENSING_CONFIGURATION_NOT_INITIALIZED = new Message(ENFORCEMENT_ERROR_LICENSING_CONFIGURATION_NOT_INITIALIZED);

    private static final Message MESSAGE_SERVICE_ERROR_INVALID_FEATURE_COUNT                = new Message(SERVICE_ERROR_INVALID_FEATURE_COUNT);
    private static final Message MESSAGE_SERVICE_ERROR_LICENSE_EXCEEDED                     = new Message(SERVICE_ERROR_LICENSE_EXCEEDED);
    private static final Message MESSAGE_SERVICE_ERROR_MISSING_ACTION_ID                    = new Message(SERVICE_ERROR_MISSING_ACTION_ID);
    private static final Message MESSAGE_SERVICE_ERROR_MISSING_ACTION_PARAMETERS            = new Message(SERVICE_ERROR_MISSING_ACTION_PARAMETERS);
    private static final Message MESSAGE_SERVICE_ERROR_MISSING_FEATURE_COUNT                = new Message(SERVICE_ERROR_MISSING_FEATURE_COUNT);

    /**
     * Only static members are used, so instances are never created.
     */
    private MessageUtil() {
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message apiErrorActionNameNotSpecifiedInHandler() {
        return MESSAGE_API_ERROR_ACTION_NAME_NOT_SPECIFIED_IN_HANDLER;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message apiErrorAdapterNotPresent() {
        return MESSAGE_API_ERROR_ADAPTER_NOT_PRESENT;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message apiErrorExtendedPathNotSpecifiedInHandler() {
        return MESSAGE_API_ERROR_EXTENDED_PATH_NOT_SPECIFIED_IN_HANDLER;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message apiErrorMissingHandlerParameter() {
        return MESSAGE_API_ERROR_MISSING_HANDLER_PARAMETER;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message enforcementErrorFeaturesNotInitialized() {
        return MESSAGE_ENFORCEMENT_ERROR_FEATURES_NOT_INITIALIZED;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message enforcementErrorGracePeriodExceeded() {
        return MESSAGE_ENFORCEMENT_ERROR_GRACE_PERIOD_EXCEEDED;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message enforcementErrorLicensingConfigurationNotInitialized() {
        return MESSAGE_ENFORCEMENT_ERROR_LICENSING_CONFIGURATION_NOT_INITIALIZED;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message serviceErrorInvalidFeatureCount() {
        return MESSAGE_SERVICE_ERROR_INVALID_FEATURE_COUNT;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message serviceErrorLicenseExceeded() {
        return MESSAGE_SERVICE_ERROR_LICENSE_EXCEEDED;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message serviceErrorMissingActionId() {
        return MESSAGE_SERVICE_ERROR_MISSING_ACTION_ID;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message serviceErrorMissingActionParameters() {
        return MESSAGE_SERVICE_ERROR_MISSING_ACTION_PARAMETERS;
    }

    /**
     * This version of the Message factory users prebuilt messages to minimize message object creation
     *
     * @return
     */
    public static final Message serviceErrorMissingFeatureCount() {
        return MESSAGE_SERVICE_ERROR_MISSING_FEATURE_COUNT;
    }

    /**
     * A new Message is built on every call because it carries a parameter. p1 becomes the only
     * localization parameter. A null p1 gives a one-element array holding null, not a null array.
     */
    public static final Message serviceErrorServiceDoesNotHavePath(Object p1) {
        return new Message(SERVICE_ERROR_SERVICE_DOES_NOT_HAVE_PATH, new Object[] {p1});
    }

    public static final Message serviceErrorServiceNotExposedForType(Object p1) {
        return new Message(SERVICE_ERROR_SERVICE_NOT_EXPOSED_FOR_TYPE, new Object[] {p1});
    }

    public static final Message serviceErrorUnableToGetDomainServiceForPath(Object p1) {
        return new Message(SERVICE_ERROR_UNABLE_TO_GET_DOMAIN_SERVICE_FOR_PATH, new Object[] {p1});
    }

    /**
     * Both constructors are private, so only MessageUtil can create instances. The fields are
     * non-final and package-visible, and any change to them would reach every holder of a shared
     * instance.
     */
    static public class Message {

        String key;
        Object[] localizationParameters;

        private Message(String argKey) {
            this.key = argKey;
        }

        private Message(String argKey, Object[] argLocalizationParameters) {
            this.key = argKey;
            this.localizationParameters = argLocalizationParameters;
        }

        public String getKey() {
            return key;
        }

        /**
         * Returns the stored array itself. It is null for the parameterless messages, so callers
         * must check before indexing.
         */
        public Object[] getLocalizationParameters() {
            return localizationParameters;
        }
    }

}

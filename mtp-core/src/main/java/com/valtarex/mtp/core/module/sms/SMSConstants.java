/*
 * Collects the string keys the SMS handlers share: model type names, the SMS definition schema
 * identifier, service and action paths, the JSON field names of an outgoing message, and the
 * provider attributes used to query enabled providers.
 */
package com.valtarex.mtp.core.module.sms;

public abstract class SMSConstants {
    /**
     * The class is abstract with a protected constructor, so it cannot be instantiated directly.
     */
    protected SMSConstants() {

    }

    public static final String SMS_MODEL_TYPE = "Sms";
    public static final String SMS_DEFINITION_SCHEMA = "http://valtarex.com/schemas/sms-definition-schema-v1";
    public static final String SMS_SERVICE_PATH = "smsmessages";
    public static final String SMS_SERVICE_SEND_SYNCHRONOUSLY_ACTION_NAME = "sendsynchronously";
    public static final String SERVER = "server";
    public static final String CONFIGURATION = "configuration";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_TO = "to";
    public static final String MESSAGE_TEXT = "text";
    public static final String MESSAGE_TO_MOBILE = "mobile";
    public static final String SMS_PROVIDER_MODEL_TYPE = "SmsProvider";
    public static final String SMS_PROVIDER_PATH = "smsproviders";
    public static final String SMS_PROVIDER_ENABLED_ATTR = "enabled";
    public static final String SMS_PROVIDER_SERVICE_PATH_ATTR = "servicePath";
}

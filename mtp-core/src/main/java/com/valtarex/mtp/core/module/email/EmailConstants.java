/*
 * Holds the shared string keys of the email module: the schema identifiers used to validate
 * message and server JSON, the domain service paths for queued emails and for the server
 * configuration, and the JSON property names read from action requests, server entries and message
 * entries. The class is abstract with a protected constructor, so it is never instantiated
 * directly but may be extended to inherit the keys.
 */
package com.valtarex.mtp.core.module.email;

@SuppressWarnings("PublicStaticVariable")
public abstract class EmailConstants {

    protected EmailConstants() {
    }

    //Common schema
    public static final String EMAIL_SERVER_SCHEMA = "http://valtarex.com/schemas/email-server-definition-schema-v1";
    /**
     * EmailSenderHandler validates the "message" node of a collection action against this schema,
     * and it validates the optional "server" node against the schema above.
     */
    public static final String EMAIL_MESSAGE_SCHEMA = "http://valtarex.com/schemas/email-definition-schema-v1";

    //Email service path
    public static final String EMAIL_SERVICE_PATH = "emails";

    //Email server service path
    public static final String EMAIL_SERVER_SERVICE_PATH = "emailserver";

    //Email request property
    public static final String SERVER = "server";
    /**
     * SERVER and MESSAGE are the two keys looked up under the "parameter" node of a collection
     * action request.
     */
    public static final String MESSAGE = "message";

    //Server properties
    public static final String SERVER_HOST = "host";
    public static final String SERVER_PORT = "port";
    public static final String SERVER_PROTOCOL = "protocol";
    public static final String SERVER_USE_AUTHENTICATION = "useAuthentication";
    public static final String SERVER_USERNAME = "username";
    public static final String SERVER_PASSWORD = "password";
    public static final String SERVER_START_TLS = "startTLS";


    //Email registry
    public static final String EMAIL_REGISTRY_REGEX_PREFIX = "taf\\.mail\\.";

    //Email content
    public static final String EMAIL_KEY = "email";
    public static final String EMAIL_TO_ADDRESSES = "to";
    public static final String CC_ADDRESSES = "cc";
    public static final String BCC_ADDRESSES = "bcc";
    public static final String EMAIL_FROM_ADDRESS = "from";
    public static final String SUBJECT = "subject";
    public static final String ENCODING = "encoding";
    public static final String MULTIPART = "muiltipart";
    public static final String PRIORITY = "priority";
    public static final String EMAIL_TEXT = "text";

}

/*
 * Holds the schema id, the model type name and the attribute keys used in contact extension data:
 * email and phone lists, their per-entry value and notification flags, name parts, organization
 * name and address.
 */
package com.valtarex.mtp.core.model.usermanagement;

/**
 * Constants for the contact extension schema
 */
public class ContactManagementConstants {

    public static final String SCHEMA_ID = "http://valtarex.com/schemas/contact-extension-schema-v1";
    public static final String MODEL_TYPE = "Contact";
    public static final String EMAILS_ATTRIBUTE_NAME = "emails";
    public static final String EMAIL_RECEIVE_NOTIFICATION_ATTRIBUTE_NAME = "receiveNotification";
    public static final String EMAIL_VALUE_ATTRIBUTE_NAME = "value";
    public static final String PHONES_ATTRIBUTE_NAME = "phones";
    public static final String PHONE_SMS_NOTIFICATION_ATTRIBUTE_NAME = "smsNotification";
    /**
     * Email and phone entries both keep their value under the same "value" key.
     */
    public static final String PHONES_VALUE_ATTRIBUTE_NAME = "value";
    public static final String DISPLAYNAME_ATTRIBUTE_NAME = "displayname";
    public static final String FIRSTNAME_ATTRIBUTE_NAME = "firstname";
    public static final String LASTNAME_ATTRIBUTE_NAME = "lastname";
    public static final String MIDDLENAME_ATTRIBUTE_NAME = "middlename";
    public static final String ORTGANIZATIONNAME_ATTRIBUTE_NAME = "organizationname";
    public static final String ADDRESS_ATTRIBUTE_NAME = "address";

    /**
     * The protected constructor stops ordinary instantiation but still allows subclasses.
     */
    protected ContactManagementConstants() {
    }
}

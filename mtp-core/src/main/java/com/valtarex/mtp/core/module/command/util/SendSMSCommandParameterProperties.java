package com.valtarex.mtp.core.module.command.util;

/**
 * SendSMSCommandParameterProperties describes the JSON properties of the 'SendSMSCommand' entity and only constants
 * are defined in this class.
 *
 */
public abstract class SendSMSCommandParameterProperties {

	/**
	 * Same pattern as the email properties: abstract, with a protected constructor.
	 */
	protected SendSMSCommandParameterProperties() {
		// Preventing this utility class from being instantiated.
	}

	public static final String ENTITY_NAME = "SendSMSCommandParameter";
	/**
	 * Unlike the email parameters, no subject, text or priority keys are defined for the message.
	 */
	public static final String ATTR_CONTACTS = "contacts";
	public static final String ATTR_CONTACTS_SERVICE_PATH = "servicepath";
	public static final String ATTR_CONTACTS_PROPERTY = "property";
	public static final String ATTR_CONTACTS_VALUE = "value";
	public static final String ATTR_MESSAGE = "message";
}

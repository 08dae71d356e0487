package com.valtarex.mtp.core.module.command.util;

/**
 * SendEmailCommandParameterProperties describes the JSON properties of the 'SendEmailCommand' entity and only constants
 * are defined in this class.
 *
 */
public abstract class SendEmailCommandParameterProperties {

	/**
	 * Protected so the abstract class can still be subclassed. Abstract plus this constructor
	 * stops direct instantiation.
	 */
	protected SendEmailCommandParameterProperties() {
		// Preventing this utility class from being instantiated.
	}

	public static final String ENTITY_NAME = "SendEmailCommandParameter";
	/**
	 * The contacts key names are the same in SendSMSCommandParameterProperties. Keep both in step
	 * when one changes.
	 */
	public static final String ATTR_CONTACTS = "contacts";
	public static final String ATTR_CONTACTS_SERVICE_PATH = "servicepath";
	public static final String ATTR_CONTACTS_PROPERTY = "property";
	public static final String ATTR_CONTACTS_VALUE = "value";
	public static final String ATTR_MESSAGE = "message";
	public static final String ATTR_MESSAGE_SUBJECT = "subject";
	public static final String ATTR_MESSAGE_TEXT = "text";
	public static final String ATTR_MESSAGE_PRIORITY = "priority";
}

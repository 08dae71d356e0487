/*
 * Collects the string keys shared by user handling. These cover resource path segments, user
 * attribute names, session and authentication keys, provider type values, the role category marker
 * and the names of email fields in contact information.
 */
package com.valtarex.mtp.core.model.usermanagement;

/**
 * Constants for users
 */
public class UserManagementConstants {

	public static final String MODEL_TYPE = "User";
	
	/**
	 * USERS_PATH, USERS_GROUP_PATH, PERMISSIONS_PATH and ROLES_PATH are path segments, unlike the
	 * attribute names that follow.
	 */
	public static final String USERS_PATH = "users";

	public static final String USERS_GROUP_PATH = "usergroups";

	public static final String PERMISSIONS_PATH = "permissions";

	public static final String ROLES_PATH = "roles";

	public static final String USER_OBJECT = "user";
	
	public static final String PASSWORD_ATTRIBUTE_NAME = "password";
	
	public static final String USERNAME_ATTRIBUTE_NAME = "username";
	
	public static final String SESSION_ID = "sessionId";
	
	public static final String AUTHENTICATION = "authentication";

	public static final String SESSION_OVER_LIMIT = "SessionOverLimit";

	public static final String PROVIDER_TYPE = "providerType";

	public static final String INTERNAL = "Internal";

	public static final String EXTERNAL = "External";

	public static final String ROLES_ATTRIBUTE_NAME = "roles";
	
	public static final String EXTERNAL_PRINCIPALS_ATTRIBUTE = "externalPrincipals";
	
	public static final String DEFAULT_ADMIN_USER = "admin";

	/**
	 * Joins USER_OBJECT and USERNAME_ATTRIBUTE_NAME with a dot.
	 */
	public static final String USERNAME_ATTRIBUTE_REF = "user.username";

	public static final String TEMPORARY_PASSWORD_ATTRIBUTE_NAME = "temporaryPassword";

	public static final String PROGRAMMATIC_NAME = "programmaticName";
	
	public static final String CATEGORY = "category";
	
	public static final String CATEGORY_BUILTIN = "builtin";

	public static final String CONTACT_INFO_ATTRIBUTE_NAME = "contactInformation";

	
	/**
	 * Same value as ContactManagementConstants.EMAILS_ATTRIBUTE_NAME.
	 */
	public static final String EMAIL_ATTRIBUTE_NAME = "emails";

	
	public static final String EMAIL_TO_ATTRIBUTE = "to";

	
	public static final String EMAIL_FROM_ATTRIBUTE = "from";


	public static final String EMAIL_REPLY_TO_ATTRIBUTE = "replyTo";


	/**
	 * Matches the per-entry value key in ContactManagementConstants.
	 */
	public static final String EMAIL_VALUE_KEY = "value";

	/**
	 * The private constructor prevents both instantiation and subclassing from other classes.
	 */
	private UserManagementConstants() {
	}

}

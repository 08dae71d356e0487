/*
 * Gathers string constants for authorization: a default platform group and role, permission
 * attribute and category names, the four lower-case CRUD action words, default permission keys,
 * relationship path names and a user management role.
 */
package com.valtarex.mtp.core.security.authorization;

public class CGAConstants
{
    //This class cannot be instantiated
    private CGAConstants()
    {
    }

    // Platform constants
    public static final String DEFAULT_PLATFORM_GROUP = "trellis.administrator.group";
    public static final String DEFAULT_PLATFORM_ROLE = "trellis.administrator";

    // Permission constants
    public static final String PROGRAMMATICNAME_ATTRIBUTE = "programmaticName";
    public static final String CATEGORY = "category";
    public static final String PARENT_PERMISSION_ID = "parentPermissionId";
    public static final String BUILTIN_CATEGORY = "builtin";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String DESCRIPTION_ATTRIBUTE = "description";
    public static final String USERNAME_ATTRIBUTE = "username";
    public static final String APPLICATION_DEFINED_CATEGORY = "applicationDefined";
    /**
     * These action words fit the third segment of a dotted permission name, as in the keys below.
     */
    public static final String CREATE_ACTION = "create";
    public static final String READ_ACTION = "read";
    public static final String UPDATE_ACTION = "update";
    public static final String DELETE_ACTION = "delete";
    public static final String CORE_OWNER = "core";
    /**
     * Each default key has the three-part dotted owner.path.action shape that Permission builds,
     * with owner "core" matching CORE_OWNER there.
     */
    public static final String MANAGE_DEFAULT_READ_PERMISSION_KEY = "core.manage.read";
    public static final String MANAGE_DEFAULT_CREATE_PERMISSION_KEY = "core.manage.create";
    public static final String MANAGE_DEFAULT_UPDATE_PERMISSION_KEY = "core.manage.update";
    public static final String MANAGE_DEFAULT_DELETE_PERMISSION_KEY = "core.manage.delete";

    //Path constants
    public static final String USERS_GROUP_RELATIONSHIP_PATH = "usergroupmembers";
    public static final String USERS_GROUP_ROLE_RELATIONSHIP_PATH = "usergrouproleassignments";
    public static final String ROLE_PERMISSION_RELATIONSHIP_PATH = "rolepermissiongrants";

    // User management
    public static final String DEFAULT_USER_MANAGEMENT_ROLE = "user.management";
}

package com.valtarex.mtp.core.security.usermanagement;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Set;

/**
 * Several methods are overloaded on String against another type: getUserGroups, getRolePermissions
 * and getRolePermissionKeys. A plain null argument is then ambiguous and will not compile unless
 * it is cast.
 */
public interface UserDetailsManager
{
    /**
     * Retrieves groups a user is a member of
     * 
     * @param user The user for whom groups will be retrieved
     * @return The groups that the user is a member of
     */
    public Iterable<JsonNode> getUserGroups(JsonNode user);

    /**
     * Retrieves roles not prohibited for a given user
     * 
     * @param user The user for whom roles will be retrieved
     * @return The roles the user can access
     */
    public Iterable<JsonNode> getUserRoles(String user);
    
    /**
     * Overload of getUserRoles(String) that also takes a tenant. Both arguments are Strings, so
     * swapping them still compiles.
     */
    public Iterable<JsonNode> getUserRoles(String username, String tenant);
    
    /**
     * Retrieves groups with at least one role
     *
     * @return The groups with at least one role
     */
    public Iterable<JsonNode> getRoleGroups(String roleId);

    /**
     * Retrieves a list of users within a group.
     *
     * @param groupId which will be used when retrieving the list of users.
     * @return The list of group users with at least one role.
     */
    public Iterable<JsonNode> getGroupUsers(String groupId);

    /**
     * Retrieves all permissions
     * 
     * @return The list of permissions
     */
    public Iterable<JsonNode> getAllPermissions();

    /**
     * Retrieves permissions not prohibited for a given user
     * 
     * @param user The user for whom permissions will be retrieved
     * @return The subset of permissions the user can access
     */
    public List<String> getUserPermissionKeys(String user);

    /**
     * Retrieves permissions not prohibited for a given set of groups
     * 
     * @param groups The groups for which permissions will be retrieved
     * @return The subset of permissions the groups can access
     */
    public Iterable<JsonNode> getGroupsPermissions(List<JsonNode> groups);

    /**
     * Retrieves permissions not prohibited for a given user
     * 
     * @param user The user for whom permissions will be retrieved
     * @return The subset of permissions the user can access
     */
    public Iterable<JsonNode> getUserPermissions(String user);

    /**
     * Retrieves permissions not prohibited for a role
     * 
     * @param role The role
     * @return The subset of permissions the role has access to
     */
    public Iterable<JsonNode> getRolePermissions(JsonNode role);

    /**
     * Retrieves all permissions assigned to provided roles
     * 
     * @param roles The roles
     * @return The set of permissions the roles have access to
     */
    public Set<String> getRolePermissionKeys(List<String> roles);

    /**
     * Retrieves PermissionKeys not prohibited for a role
     * 
     * @param role The role
     * @return The subset of permissions the role has access to
     */
    public Set<String> getRolePermissionKeys(String role);
    
    /**
     * Retrieves permissions not prohibited for a role
     * 
     * @param roleId The role id
     * @return The subset of permissions the role has access to
     */
    public Iterable<JsonNode> getRolePermissions(String roleId);

    /**
     * Retrieves all external groups of the external principal and the internal groups mapped onto them
     * @param externalPrincipalName the external principal name
     * @return all groups for the principal
     */
    public List<JsonNode> getExternalPrincipalGroups(String externalPrincipalName);
    
	/**
	 * Retrieves the groups of the given user.
	 * 
     * @param usernameOrRequestHeaderPath the user name or request header path
	 * @return The groups of the user
	 */
	public Iterable<JsonNode> getUserGroups(String usernameOrRequestHeaderPath);

    
    /**
     * Both arguments are Strings, username first and then tenant id. Swapped arguments still
     * compile.
     */
    public JsonNode findUserByUsernameAndTenantId(String username, String tenantId);

    
    /**
     * Arguments are ids in the order user, group, tenant. All are Strings, so the compiler cannot
     * catch a wrong order.
     */
    public void createUserGroupRelationship(String userId, String groupId, String tenantId);

    
    /**
     * Role id first, then permission id. Unlike createUserGroupRelationship, this takes no tenant.
     */
    public void createRolePermissionRelationship(String roleId, String permissionId);

    
    /**
     * Group id first, then role id. Both are Strings, so a swapped pair still compiles.
     */
    public void createGroupRoleRelationship(String groupId, String roleId);

    
	/**
	 * Takes the group nodes themselves, for example as returned by getUserGroups, not group ids.
	 */
	public Iterable<JsonNode> getGroupRoles(Iterable<JsonNode> groups);
}

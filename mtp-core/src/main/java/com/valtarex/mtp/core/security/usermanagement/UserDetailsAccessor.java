package com.valtarex.mtp.core.security.usermanagement;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.DefaultGenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.security.authorization.CgaConfiguration;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.valtarex.mtp.core.security.authorization.Role;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Component;

/**
 * Reads and links users, groups, roles and permissions through three relationship collections.
 * usergroupmembers links user to group, usergrouproleassignments links group to role, and
 * rolepermissiongrants links role to permission. In each, sourceId is the first side and targetId
 * the second.
 */
@Component
public class UserDetailsAccessor implements UserDetailsManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(UserDetailsAccessor.class);

  @Autowired
  private DomainServiceFactoryInternal domainServiceFactory;

  @Autowired
  private GenericRepositoryFactory genericRepositoryFactory;


  public Iterable<JsonNode> getUserGroups(JsonNode user) {
    // The node must have an "_id" field. get returns null otherwise, and asText then throws a
    // NullPointerException.
    String userId = user.get("_id").asText();
    return getUserGroups(userId);
  }

  /**
   * Gets user roles
   * 
   * @param userId - user Id
   * @return roles
   */
  public Iterable<JsonNode> getUserRoles(String userId) {
    Iterable<JsonNode> userGroups = getUserGroups(userId);
    return getGroupRoles(userGroups);
  }

  /**
   * Gets user roles
   * 
   * @param username - username
   * @param tenantId - tenant of the user
   * @return roles
   */
  public Iterable<JsonNode> getUserRoles(String username, String tenantId) {
    // An empty list is returned unless exactly one user matches, so callers can iterate without a
    // null check.
    Iterable<JsonNode> userRoles = new ArrayList<JsonNode>();
    JsonNode userNode = findUserByUsernameAndTenantId(username, tenantId);
    if (userNode != null) {
      Iterable<JsonNode> userGroups = getUserGroups(userNode.path("_id").asText());
      userRoles = getGroupRoles(userGroups);
    }
    return userRoles;
  }

  /**
   * Gets role groups
   * @param roleProgrammaticName - programmatic name
   * @return List of JsonNodes
   */
  public Iterable<JsonNode> getRoleGroups(String roleProgrammaticName) {

    List<JsonNode> groups = new ArrayList<JsonNode>();

    DomainService service = domainServiceFactory.get("roles");
    Filter filter = new Filter();
    filter.setQuery(fieldQuery("programmaticName", roleProgrammaticName));
    // Only the first page of size 1 is read. At most one role is processed even if several share
    // the programmatic name.
    Page<JsonNode> rolePage = service.getPage(new PageRequest(0, 1), filter);
    //assumes only one result
    rolePage.forEach(roleNode ->
    {
      GenericRepository relRepository = genericRepositoryFactory.getGenericRepositoryByPath("usergrouproleassignments");
      Filter relationFilter = new Filter();
      relationFilter.setQuery(fieldQuery("targetId", roleNode.path("_id").asText()));
      Page<JsonNode> relationships = relRepository.findAll(null, relationFilter);
      relationships.forEach(jsonNode -> {
        DomainService groupService = domainServiceFactory.get("usergroups");
        // A group is fetched once per relationship. The list is not deduplicated, so a group
        // assigned twice appears twice.
        groups.add(groupService.getById(jsonNode.path("sourceId").asText(), null));
      });
    });

    return groups;
  }

  /**
   * Gets users that belong to the group
   * @param groupProgrammaticName - programmatic name
   * @return List of JsonNodes
   */
  public Iterable<JsonNode> getGroupUsers(String groupProgrammaticName) {

    List<JsonNode> users = new ArrayList<JsonNode>();

    DomainService service = domainServiceFactory.get("usergroups");
    Filter filter = new Filter();
    filter.setQuery(fieldQuery("programmaticName", groupProgrammaticName));
    Page<JsonNode> groupPage = service.getPage(new PageRequest(0, 1), filter);
    //assumes only one result
    groupPage.forEach(groupNode ->
    {
      GenericRepository relRepository = genericRepositoryFactory.getGenericRepositoryByPath("usergroupmembers");
      Filter relationFilter = new Filter();
      relationFilter.setQuery(fieldQuery("targetId", groupNode.path("_id").asText()));
      Page<JsonNode> relationships = relRepository.findAll(null, relationFilter);
      relationships.forEach(jsonNode -> {
                DomainService userService = domainServiceFactory.get("users");
                // One user lookup per membership. A user linked twice to the group appears twice
                // in the list.
                users.add(userService.getById(jsonNode.path("sourceId").asText(), null));
              });

        });
    return users;
  }

  /**
   * Gets all permissions
   * 
   * @return Iterable of all permissions
   */
  public Iterable<JsonNode> getAllPermissions() {
    GenericRepository permRepository =
        genericRepositoryFactory.getGenericRepositoryByPath("permissions");
    return permRepository.findAll();
  }

  /**
   * Gets permissions based on the userId
   * 
   * @param userId - user id
   * @return List<String> of programmatic names
   */
  public List<String> getUserPermissionKeys(String userId) {
    List<String> permList = new ArrayList<String>();
    // Every permission node must carry "programmaticName", or get returns null and asText throws.
    getUserPermissions(userId).forEach(new Consumer<JsonNode>() {
      @Override
      public void accept(JsonNode jsonNode) {
        permList.add(jsonNode.get("programmaticName").asText());
      }
    });

    return permList;
  }

  /**
   * Gets permissions based on the group roles
   * 
   * @param groups - User Groups
   * @return Iterable of permissions
   */
  public Iterable<JsonNode> getGroupsPermissions(List<JsonNode> groups) {
    Iterable<JsonNode> groupRoles = getGroupRoles(groups);
    return getPermissions(groupRoles);
  }

  /**
   * Gets permissions based on the user roles
   * 
   * @param userId user id
   * @return Iterable of JsonNodes
   */
  public Iterable<JsonNode> getUserPermissions(String userId) {
    Iterable<JsonNode> groupRoles = getGroupRoles(getUserGroups(userId));
    return getPermissions(groupRoles);
  }

  /**
   * Gets the permissions based on the roles
   * 
   * @param roles - roles
   * @return Iterable<JsonNode>
   */
  private Iterable<JsonNode> getPermissions(Iterable<JsonNode> roles) {

    // The LinkedHashSet drops a permission reached through several roles and keeps first-seen
    // order. Jackson compares JsonNode values, so equal nodes from separate fetches count as one.
    Set<JsonNode> permissions = new LinkedHashSet<>();
    roles.forEach(new Consumer<JsonNode>() {
      @Override
      public void accept(JsonNode jsonNode) {
        getRolePermissions(jsonNode).forEach(new Consumer<JsonNode>() {
          @Override
          public void accept(JsonNode jsonNode) {
            permissions.add(jsonNode);
          }
        });
      }
    });
    return permissions;
  }

  /**
   * Gets permissions based on role Id
   * 
   * @param roleNode rolenode
   * @return Iterable<JsonNode>
   */
  public Iterable<JsonNode> getRolePermissions(JsonNode roleNode) {
    return getRolePermissions(roleNode.get("_id").asText());
  }

  /**
   * Gets set of permissions programmatic names based on roles ProgrammaticNames
   * 
   * @param rolesProgrammaticName programmatic names of the roles
   * @return Set<String>
   */
  public Set<String> getRolePermissionKeys(List<String> rolesProgrammaticName) {
    Set<String> permList = new LinkedHashSet<String>();
    for (String role : rolesProgrammaticName) {
      permList.addAll(getRolePermissionKeys(role));
    }
    return permList;
  }

  /**
   * Gets set of permissions programmatic names based on role ProgrammaticName
   * 
   * @param roleProgrammaticName programmatic name of the role
   * @return Set<String>
   */
  public Set<String> getRolePermissionKeys(String roleProgrammaticName) {
    Set<String> permList = new LinkedHashSet<String>();
    JsonNode node = findRoleByProgrammaticName(roleProgrammaticName);
    // A programmatic name that matches no stored role adds no permissions.
    if (node != null) {
      getRolePermissions(node)
          .forEach(jsonNode -> permList.add(jsonNode.get("programmaticName").asText()));
    }
    return permList;
  }

  /**
   * Gets permissions based on role Id
   * 
   * @param roleId role Id
   * @return Iterable<JsonNode>
   */
  public Iterable<JsonNode> getRolePermissions(String roleId) {

    // To find the permissions
    // find the first grant relationship to find permission ids
    // then find the permissions
    GenericRepository repository =
        genericRepositoryFactory.getGenericRepositoryByPath("rolepermissiongrants");
    Filter filter = new Filter();
    filter.setQuery(fieldQuery("sourceId", roleId));
    // get first the relationship
    Page<JsonNode> permissionsRelationships =
        ((DefaultGenericRepository) repository).findAll(null, filter, true);

    List<String> permissionIds = new ArrayList<>();
    permissionsRelationships.forEach(new Consumer<JsonNode>() {
      @Override
      public void accept(JsonNode jsonNode) {
        String permId = jsonNode.get("targetId").asText();
        permissionIds.add(permId);
      }
    });

    GenericRepository permRepository =
        genericRepositoryFactory.getGenericRepositoryByPath("permissions");
    // The collected target ids are looked up in one call. An empty role yields an empty id list.
    return permRepository.findAll(permissionIds);

  }

  /**
   * Finds external principal groups
   * 
   * @param principal external principal string
   * @return List<JsonNode>
   */
  public List<JsonNode> getExternalPrincipalGroups(String principal) {
    // get user groups
    GenericRepository groupsRepository =
        genericRepositoryFactory.getGenericRepositoryByPath("usergroups");
    Filter filter = new Filter();
    // Pattern.quote makes regex characters in the principal match literally. The pattern is
    // anchored, so only a stored value equal to the principal matches.
    Criteria criteria = Criteria.where("externalPrincipals").regex("^" + Pattern.quote(principal) + "$");
    // Filter takes a string query, so the Criteria object is rendered to its string form.
    filter.setQuery(criteria.getCriteriaObject().toString());
    Page<JsonNode> groups = groupsRepository.findAll(null, filter);
    return groups.getContent();
  }

  /**
   * Finds user groups
   * 
   * @param userId - user id
   * @return Iterable<JsonNode>
   */
  public Iterable<JsonNode> getUserGroups(String userId) {

    // To find the user groups
    // find the first relationship to find groups ids
    // then find the groups
    GenericRepository repository =
        genericRepositoryFactory.getGenericRepositoryByPath("usergroupmembers");
    Filter filter = new Filter();
    filter.setQuery(fieldQuery("sourceId", userId));
    // get first the relationship
    Page<JsonNode> groupsRelationships =
        ((DefaultGenericRepository) repository).findAll(null, filter, true);

    List<String> groupIds = new ArrayList<>();
    groupsRelationships.forEach(new Consumer<JsonNode>() {
      @Override
      public void accept(JsonNode jsonNode) {
        String groupID = jsonNode.get("targetId").asText();
        groupIds.add(groupID);
      }
    });

    GenericRepository groupsRepository =
        genericRepositoryFactory.getGenericRepositoryByPath("usergroups");
    return groupsRepository.findAll(groupIds);

  }


  /**
   * Finds user
   * 
   * @param username - username
   * @param tenantId of the user
   * @return User node
   */
  public JsonNode findUserByUsernameAndTenantId(String username, String tenantId) {
    DomainService service = domainServiceFactory.getInternal("users");
    Filter filter = new Filter();
    // build the query as JSON so the values are escaped
    ObjectNode query = JsonUtil.createObjectNode();
    query.put("username", username);
    query.put("_tenant", tenantId);
    filter.setQuery(query.toString());
    Page<JsonNode> users = service.getPage(null, filter);
    JsonNode usr = null;
    // Exactly one match is required. Zero or several matches return null rather than picking one.
    if (users.getTotalElements() == 1) {
      usr = users.getContent().get(0);
    }
    return usr;
  }

  /**
   * Creates relationship between a user and a group.
   * 
   * @param username User
   * @param tenantId tenant of the user
   * @param groupProgrammaticName group programmatic name
   */
  public void createUserGroupRelationship(String username, String tenantId,
      String groupProgrammaticName) {

    DomainService service = domainServiceFactory.getInternal("users");
    Filter filter = new Filter();
    // build the query as JSON so the values are escaped
    ObjectNode query = JsonUtil.createObjectNode();
    query.put("username", username);
    query.put("_tenant", tenantId);
    filter.setQuery(query.toString());
    Page<JsonNode> users = service.getPage(null, filter);
    JsonNode usr = null;
    if (users.getTotalElements() == 1) {
      usr = users.getContent().get(0);
    } else {
      // No user, or more than one match, is reported as invalid credentials.
      throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
    }

    // get user groups
    GenericRepository groupsRepository =
        genericRepositoryFactory.getGenericRepositoryByPath("usergroups");
    Filter groupfilter = new Filter();
    // The group name is lowercased before the lookup, so stored group names must be lowercase to
    // be found. Role lookups by name do not lowercase.
    groupfilter.setQuery(fieldQuery("programmaticName", groupProgrammaticName.toLowerCase()));
    Page<JsonNode> groups =
        ((DefaultGenericRepository) groupsRepository).findAll(new PageRequest(0, 3), groupfilter,true);
    JsonNode group = null;
    if (groups.getTotalElements() == 1) {
      group = groups.getContent().get(0);
    } else {
      throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
    }

    GenericRepository repository =
        genericRepositoryFactory.getGenericRepositoryByPath("usergroupmembers");
    MetaDataDefinition definition = repository.getMetaDataDefinition();

    JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
    ObjectNode nd = nodeFactory.objectNode();
    nd.put("sourceId", usr.get("_id").asText());
    nd.put("targetId", group.get("_id").asText());
    nd.put("name", "User to Group relationship");
    // The type and hierarchy fields come from the relationship repository's metadata so the record
    // is stored as that model type.
    nd.set(definition.getTypeProperty(), new TextNode(definition.getModelType()));
    nd.set(definition.getHierarchyProperty(), definition.getHierarchy());

    // Existing membership is not checked. Calling this twice creates a second relationship.
    repository.create(nd);

  }

  /**
   * Create role permission relationship
   * @param roleId -- Role ID
   * @param permissionKey - Permission Key
   */
  public void createRolePermissionRelationship( String roleId, String permissionKey ) {
    JsonNode permission = getPermissionByKey(permissionKey);
    if(permission == null){
      // Both lookups run before anything is written, so a missing permission or role leaves no
      // partial grant.
      throw new IllegalArgumentException("Permission does not exists for key: "+permissionKey);
    }

    GenericRepository roleRepository = genericRepositoryFactory.getGenericRepositoryByPath("roles");
    JsonNode role = roleRepository.findOne(roleId);
    if(role == null){
      throw new IllegalArgumentException("Role does not exists for id: "+roleId);
    }

    LOGGER.debug("Going to create role-permission relationship for permission {} and role {} ",permissionKey,role);

    DomainService rolePermRelServ = domainServiceFactory.getInternal("rolepermissiongrants");
    ObjectNode nd = JsonUtil.createObjectNode();
    nd.put("sourceId", roleId);
    nd.put("targetId",  permission.get("_id").asText());
    // The grant goes through the internal domain service, which bypasses the caller's permission
    // checks.
    rolePermRelServ.create(nd);

  }

  /**
   * Get a permission based on the key.
   * @param permissionKey -- permission Key
   * @return the permission node, null if the permission does not exists.
   */
  private JsonNode getPermissionByKey(String permissionKey){
    GenericRepository permRepository =
        genericRepositoryFactory.getGenericRepositoryByPath("permissions");
    Filter filter = new Filter();
    filter.setQuery(fieldQuery("programmaticName", permissionKey));

    Page<JsonNode> permissions =
        ((DefaultGenericRepository) permRepository).findAll(new PageRequest(0, 3), filter,true);
    JsonNode permission = null;
    // More than zero matches are accepted, and the first one is used. Group lookups instead demand
    // exactly one.
    if (permissions.getTotalElements() > 0) {
      permission = permissions.getContent().get(0);
    }

    return permission;
  }

  /**
   * Creates the relationship between group and role.
   * 
   * @param groupProgrammaticName group programmatic name
   * @param roleProgrammaticName role programmatic name
   */
  public void createGroupRoleRelationship(String groupProgrammaticName,
      String roleProgrammaticName) {

    // get user groups
    GenericRepository groupsRepository =
        genericRepositoryFactory.getGenericRepositoryByPath("usergroups");
    Filter groupfilter = new Filter();
    groupfilter.setQuery(fieldQuery("programmaticName", groupProgrammaticName.toLowerCase()));
    Page<JsonNode> groups =
        ((DefaultGenericRepository) groupsRepository).findAll(new PageRequest(0, 3), groupfilter,true);
    JsonNode group = null;
    if (groups.getTotalElements() == 1) {
      group = groups.getContent().get(0);
    } else {
      throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
    }

    // A null role here means no role has that programmatic name.
    JsonNode role = findRoleByProgrammaticName(roleProgrammaticName);
    if (role == null) {
      throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
    }

    GenericRepository roleRelationship =
        genericRepositoryFactory.getGenericRepositoryByPath("usergrouproleassignments");

    MetaDataDefinition definition = roleRelationship.getMetaDataDefinition();

    JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
    ObjectNode nd = nodeFactory.objectNode();
    nd.put("sourceId", group.get("_id").asText());
    nd.put("targetId", role.get("_id").asText());
    nd.put("name", "Group to Role relationship");
    nd.set(definition.getTypeProperty(), new TextNode(definition.getModelType()));
    nd.set(definition.getHierarchyProperty(), definition.getHierarchy());

    // No check for an existing assignment. Repeating the call adds another group-role
    // relationship.
    roleRelationship.create(nd);

  }

  /**
   * Finds the role based on the role programmatic name
   * @param roleProgrammaticName programmatic name of the role
   * @return the role node, null if no role matches
   */
  private JsonNode findRoleByProgrammaticName(String roleProgrammaticName) {
    GenericRepository rolesRepository =
        genericRepositoryFactory.getGenericRepositoryByPath("roles");
    Filter rolefilter = new Filter();
    rolefilter.setQuery(fieldQuery("programmaticName", roleProgrammaticName));

    Page<JsonNode> roles =
        ((DefaultGenericRepository) rolesRepository).findAll(new PageRequest(0, 3), rolefilter,true);
    JsonNode role = null;
    if (roles.getTotalElements() > 0) {
      role = roles.getContent().get(0);
    }
    return role;
  }

  /**
   * Builds a single field equality query as JSON so the value is escaped
   * @param field field name
   * @param value value to match
   * @return query string
   */
  private static String fieldQuery(String field, String value) {
    ObjectNode query = JsonUtil.createObjectNode();
    // Jackson escapes the value when serializing, so quotes in a name cannot change the query's
    // structure. A null value is written as JSON null.
    query.put(field, value);
    return query.toString();
  }

  /**
   * Process the cga configuration
   * 
   * @param cgaConfiguration CgaConfiguration
   */
  public void processCgaConfiguration(CgaConfiguration cgaConfiguration) {

    DomainService permissionService = domainServiceFactory.getInternal("permissions");
    DomainService rolesService = domainServiceFactory.getInternal("roles");
    final String ID = "_id";
    // A null configuration does nothing.
    if (cgaConfiguration != null) {
      for (Permission permission : cgaConfiguration.getPermissions()) {
        try {
          // Permissions are created without a prior lookup. Any exception is only logged, and the
          // next permission is tried.
          permissionService.create(JsonUtil.toJsonNode(permission));
        } catch (Exception e) {
          LOGGER.error("Error trying to create permission", e);
        }
      }
      for (CgaConfiguration.DefinedRole definedRole : cgaConfiguration.getDefinedRoles()) {
        Role role = definedRole.getRole();
        // An existing role is reused, so running the configuration again does not create the role
        // a second time.
        JsonNode createdRole = findRoleByProgrammaticName(role.getProgrammaticName());
        if (createdRole == null) {
          try {
            createdRole = rolesService.create(JsonUtil.toJsonNode(role));
          } catch (Exception e) {
            LOGGER.error("Error trying to create role", e);
          }
        }
        // If the role could neither be found nor created, its permission grants are skipped.
        if (createdRole != null) {
          String roleId = createdRole.get(ID).asText();
          for (Permission permission : definedRole.getPermissions()) {
            try {
              // A missing permission key throws IllegalArgumentException. It is caught below, so
              // the remaining grants still run. Existing grants are not checked, so a rerun adds
              // them again.
              createRolePermissionRelationship(roleId, permission.getProgrammaticName());
            } catch (Exception e) {
              LOGGER.error("Error trying to create role-permission relationship", e);
            }
          }

        }

      }
    }

  }


  /**
   * Gets roles for a group
   * @param userGroups the group to get roles for
   * @return set of roles for the group
   */
  @SuppressWarnings("MtpUnjustifiedSuppression")
  public Iterable<JsonNode> getGroupRoles(Iterable<JsonNode> userGroups) {
    // To find the group roles
    // find the role assignment relationships to find role ids
    // then find the roles
    final GenericRepository roleRelationship =
        genericRepositoryFactory.getGenericRepositoryByPath("usergrouproleassignments");
    // Shared roles are collected once across all groups. The per-group roleIds set also drops
    // duplicate assignments within one group.
    Set<JsonNode> roles = new LinkedHashSet<JsonNode>();
    userGroups.forEach(group -> {
      Filter relFilter = new Filter();
      // Each group node must carry "_id", or get returns null and asText throws.
      relFilter.setQuery(fieldQuery("sourceId", group.get("_id").asText()));
      Page<JsonNode> rolesRelationships =
          ((DefaultGenericRepository) roleRelationship).findAll(null, relFilter, true);
      Set<String> roleIds = new LinkedHashSet<String>();
      rolesRelationships.forEach(relationship -> {
        String roleId = relationship.get("targetId").asText();
        roleIds.add(roleId);
      });

      GenericRepository rolesRepository =
          genericRepositoryFactory.getGenericRepositoryByPath("roles");
      rolesRepository.findAll(roleIds).forEach(roles::add);
    });
    return roles;
  }

}

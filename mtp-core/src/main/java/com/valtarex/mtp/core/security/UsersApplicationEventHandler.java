/*
 * Enforces rules for the "users" domain through generic lifecycle hooks. Before create and update
 * it requires a password and username, checks password complexity, encodes the password, and
 * rejects a username or programmatic name already used in the same tenant. Before update and query
 * it limits callers without an administrator role to their own record, and before delete it
 * refuses to remove the last platform administrator. After delete, and on the collection action,
 * it removes the user's sessions. onBeforeUpdate sets a default temporaryPassword and then runs
 * the full create validation, so both paths share one set of checks; authorization reads the
 * current thread's Spring Security context.
 */
package com.valtarex.mtp.core.security;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.relations.RelationshipService;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.valtarex.mtp.core.util.ContactUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;
import org.springframework.stereotype.Component;

@Component("usersApplicationEventHandler")
public class UsersApplicationEventHandler implements OnBeforeCreate, OnBeforeUpdate, OnBeforeDelete, OnBeforeQuery, OnAfterDelete, OnAfterQuery, OnExecuteCollectionAction {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UsersApplicationEventHandler.class);


    /**
     * The encoder only ever receives the SHA-256 hex digest produced in encodePassword, never the
     * raw password.
     */
    @Autowired
    @Qualifier("cryptoPasswordEncoder")
    private PasswordEncoder encoder;
    
    @Autowired
    private RelationshipService relationshipService;

    @Autowired
    @Qualifier("passwordValidator")
    private Validator passwordValidator;
    
    @Autowired
    private DomainServiceFactoryInternal domainServiceFactory;
    
    @Autowired
    private GenericRepositoryFactory genericRepositoryFactory;

    @Autowired
    private UserDetailsAccessor userDetailsAccessor;

    @Autowired
    private MetaDataDefinitionRepository metaDataDefinitionRepository;


    /**
     * Serves both create and update, since onBeforeUpdate delegates here. The order is: require
     * fields, validate complexity, encode, check duplicates, then set the display name. dataIn is
     * changed in place and returned, and it must be an ObjectNode because writes cast it.
     */
    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        LOGGER.info("Validating user before create");
        
        // findValue searches the whole tree, so a "password" nested in a sub-object also passes
        // this check, and the first match found is the one used.
        JsonNode passValueNode = dataIn.findValue("password");
        
        if (passValueNode == null) {
            LOGGER.debug("Password cannot be Null");
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_USER_PASSWORD_MISSING);
        }

        JsonNode usernameValueNode = dataIn.findValue("username");
        
        if (usernameValueNode == null) {
            LOGGER.debug("User Name cannot be Null");
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_USER_NAME_MISSING);
        }
        
        String passValue = passValueNode.asText();
        String usernameValue = usernameValueNode.asText();
        ((ObjectNode) dataIn).put("username", usernameValue);

        // The validator records complexity failures in this binding result instead of throwing,
        // and they are inspected just below.
        BeanPropertyBindingResult result = new BeanPropertyBindingResult(passValue, "password");
        
        passwordValidator.validate(passValue, result);
        
        if (!result.hasErrors()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Password validation was successful.");
            }

            // Get the user and compare password
            DomainService service = domainServiceFactory.getInternal("users");            
            // Stays null when the record has no _id, so that case is handled like a new user and
            // the password is always encoded.
            JsonNode userToUpdate = null;
            if(dataIn.get("_id") != null) {
                userToUpdate = service.getById(dataIn.get("_id").asText(), null);
            }
            // If the incoming password equals the stored value, it is kept as is, so resending an
            // unchanged stored record does not encode it a second time. Any other value, or a user
            // not found, gets encoded.
            if (userToUpdate != null) {
                // see if the password has changed.
                if (!userToUpdate.get("password").asText().equals(passValue)) {
                    ((ObjectNode) dataIn).put("password", encodePassword(passValue));
                }
            } else {
                ((ObjectNode) dataIn).put("password", encodePassword(passValue));
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Password encoding was successful.");
            }
        } else {
            LOGGER.info("Password Complexity Validation Error");
            if (LOGGER.isDebugEnabled()){
                List<ObjectError> errors = result.getAllErrors();
                for (int i = 0; i < errors.size(); i++) {
                    LOGGER.debug("Validation Error: {}, Validation Error Message {}", errors.get(i).getCode(), errors.get(i).getDefaultMessage()); 
                }
            }
            // Every validator error is passed into the exception, so each failing complexity rule
            // can be reported.
            throw new MtpCoreRuntimeException(result.getAllErrors(), MtpCoreError.SECURITY_INVALID_PASSWORD_COMPLEXITY);
        }
        
        JsonNode tenantNode = dataIn.get("_tenant");
        // An explicit _tenant on the record decides which tenant's uniqueness is checked;
        // otherwise the caller's tenant from the security context is used.
        String tenantId = (tenantNode != null) ? tenantNode.asText() : SecurityUtils.getTenantIdFromContext();
        // Passing _id excludes the record itself, so an update that keeps its username does not
        // clash with itself. On create _id is null and any match counts.
        if (exist(tenantId, "username", usernameValue, dataIn.get("_id"), genericRepositoryFactory)){
            LOGGER.debug("Duplicate Tenant\\Username");
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_TENANT_USERNAME_DUPLICATE);
        }
        // path gives a MissingNode rather than null, so the check is skipped only when the field
        // is absent. An explicit JSON null would be checked as the text "null".
        JsonNode progNode = dataIn.path("programmaticName");
        if (!progNode.isMissingNode() && exist(tenantId, "programmaticName", progNode.asText(), dataIn.get("_id"), genericRepositoryFactory)){
            LOGGER.debug("Duplicate User Programmatic Name for Tenant");
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_TENANT_PROGRAMMATIC_NAME_DUPLICATE);
        }
        ContactUtils.updateDisplayName(dataIn.path("contactInformation"));
        LOGGER.info("Validation of user before creating was done");
        
        return dataIn;
    }


    /**
     * Encodes the given unencoded password. The value is SHA-256 hashed before being passed to the encoder.
     *
     * @param password The unencoded clear text password
     * @return The encoded password as a String
     */
    private String encodePassword(String password) {
        // For example, "secret" becomes a 64-character lowercase hex digest, which the encoder
        // then encodes. Matching a password against the stored value therefore needs the same
        // digest first.
        String sha256Pass = DigestUtils.sha256Hex(password);

        return encoder.encode(sha256Pass);
    }

    /**
     * Requires _id in dataIn, since the stored user is fetched by it before any check. It runs the
     * permission check, fills in a temporaryPassword default, then applies all create rules.
     */
    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        DomainService service = domainServiceFactory.get("users");

        // Get the user definition
        MetaDataDefinition metaDataDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath("users");

        // get the user being updated
        JsonNode userToUpdate = service.getById(dataIn.get("_id").asText(), null);

        // if the logged in user is trying to change someone else's information, throw privilege exception
        // unless the logged-in user has either trellis or user management administrator role
        SecurityContext ctx = SecurityContextHolder.getContext();
        Authentication auth = ctx.getAuthentication();
        SimpleGrantedAuthority platformRole = new SimpleGrantedAuthority("trellis.administrator");
        SimpleGrantedAuthority userManagementRole = new SimpleGrantedAuthority("user.management");

        // Holders of either role may update anyone. Others may update only the record whose
        // username matches theirs ignoring case, so a logged-in "Alice" may change the record for
        // "alice". A principal that is not UserDetails skips this check.
        if (!auth.getAuthorities().contains(platformRole) && !auth.getAuthorities().contains(userManagementRole)) {
            if(auth.getPrincipal() instanceof UserDetails) {
                UserDetails user = (UserDetails) auth.getPrincipal();
                if (!user.getUsername().equalsIgnoreCase(userToUpdate.get("username").asText())) {
                    throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_PRIVILEGES);
                }
            }
        }
        // When no temporaryPassword appears anywhere in the request, the merged schema's
        // properties.temporaryPassword.default is stored. If that default is absent, asBoolean on
        // the missing node gives false.
        JsonNode tempValue = dataIn.findValue("temporaryPassword");
        if(tempValue == null) {
            boolean defaultValue = metaDataDefinition.getMergedSchema().path("properties").path("temporaryPassword").path("default").asBoolean();
            ((ObjectNode)dataIn).set("temporaryPassword", BooleanNode.valueOf(defaultValue));
        }
        // Running the create rules means updates also get password validation, encoding of a
        // changed password and duplicate checks.
        return this.onBeforeCreate(dataIn);
    }

	@Override
	public JsonNode onBeforeDelete(JsonNode dataIn) {
		// Deletion is refused when the administrator groups hold exactly one member in total,
		// which keeps at least one platform administrator. Each member is counted once, however
		// many groups they belong to; a member whose user is not found is counted each time.
		if(isRolePresent(dataIn,"trellis.administrator")) {
			List<JsonNode> consolidatedUsers = new ArrayList<>();
			Iterable<JsonNode> roleGroups = userDetailsAccessor.getRoleGroups("trellis.administrator");
			for(JsonNode grp:roleGroups) {
				Iterable<JsonNode> groupUsers = userDetailsAccessor.getGroupUsers(grp.path("programmaticName").asText());
				groupUsers.forEach((JsonNode jsonNode) -> {
					if (jsonNode == null || consolidatedUsers.stream().noneMatch(u -> u != null && u.path("_id").asText().equals(jsonNode.path("_id").asText()))) {
						consolidatedUsers.add(jsonNode);
					}
				});
			}
			if (consolidatedUsers.size() == 1) {
				throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_UNABLE_TO_DELETE_PLATFORM_ROLE_USER);
			}
		}
		return dataIn;
	}

    /**
     * Fetches the user's roles by _id and matches programmaticName exactly, with case mattering;
     * it returns true at the first match.
     */
    private boolean isRolePresent(JsonNode userNode, String roleName) {
        Iterable<JsonNode> userRoles = userDetailsAccessor.getUserRoles(userNode.get("_id").asText());
        for (JsonNode nd : userRoles) {
            if (nd.get("programmaticName").asText().equals(roleName)) {
                return true;
            }
        }
        return false;
    }

	@Override
	public JsonNode onBeforeQuery(JsonNode dataIn) {

		// if the logged in user is querying other users and does not have either trellis or user management administrator role,
		// throw privilege exception as logged in user does not have privileges to query other users
		
		SecurityContext ctx = SecurityContextHolder.getContext();
        Authentication auth = ctx.getAuthentication();
		SimpleGrantedAuthority platformRole = new SimpleGrantedAuthority("trellis.administrator");
		SimpleGrantedAuthority userManagementRole = new SimpleGrantedAuthority("user.management");
		// Only queries carrying an "id" field are restricted; any other query passes through
		// unchanged.
		if(dataIn.get("id") != null) {
	        if(!auth.getAuthorities().contains(platformRole) && !auth.getAuthorities().contains(userManagementRole)){
				GenericRepository repository = genericRepositoryFactory.getGenericRepositoryByPath("users");
				JsonNode userToQuery = repository.findOne(dataIn.get("id").asText());
				if(auth.getPrincipal() instanceof UserDetails) {
					UserDetails user = (UserDetails) auth.getPrincipal();
					// A user that is not found also raises a privilege error for these callers,
					// rather than a not-found result.
					if(userToQuery == null || !user.getUsername().equalsIgnoreCase(userToQuery.path("username").asText())) {
						throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_PRIVILEGES);
					}
				}
	        }
		}
		return dataIn;
	}

	@Override
	public JsonNode onAfterDelete(JsonNode dataIn) {
		// The user record is already gone at this point, so only fields in dataIn are used:
		// sessions are matched by username and relationships are removed by _id.
		String userId = dataIn.path("_id").asText();
		removeSessions(dataIn);
		relationshipService.delete(userId);
        return dataIn;
	}

	private void removeSessions(JsonNode dataIn) {
		String username = dataIn.path("username").asText();
		DomainService sessions = domainServiceFactory.get("sessions");
		// An empty Filter visits every session. The matching ones are collected first and deleted
		// after the scan, so that no page of the scan shifts under it.
		List<String> sessionIds = new ArrayList<>();
		sessions.forEach(new Filter(), (JsonNode session) -> {
			String sessionUserName =session.path("user").path("username").asText();
			if(sessionUserName.equals(username)) {
				String sessionId = session.path("_id").asText();
				sessionIds.add(sessionId);
			}
		});
		sessionIds.forEach(sessions::delete);
	}
	
    /**
     * Builds the criteria _tenant = tenantId AND attribute = value, turns it into a Filter string
     * and searches "users". For example, with tenant "t1", username "bob" and userId "42", a
     * result of only {_id 42} gives false, while {_id 42} and {_id 7} give true.
     */
    protected static boolean exist(String tenantId, String attribute, String value, JsonNode userId, GenericRepositoryFactory genericRepositoryFactory) {        
        GenericRepository repository = genericRepositoryFactory.getGenericRepositoryByPath("users");
        
        Criteria criteria = Criteria.where("_tenant").is(tenantId).and(attribute).is(value);
        Page<JsonNode> relationships = repository.findAll(null, Filter.create((criteria.getCriteriaObject()).toString()));
        
        // A record whose "_id" equals userId is the user itself and does not count as a duplicate.
        if(relationships != null) {
            for (JsonNode rel : relationships) {
                if (userId == null || !userId.asText().equals(rel.path("_id").asText())) {
                    return true;
                }
            }
        }
        
        return false;
    }

	@Override
	public JsonNode onAfterQuery(JsonNode dataIn) {
		// In each record, contactInformation.displayname is overwritten with the username,
		// replacing whatever value was stored before.
		for (JsonNode user : dataIn) { // Because dataIn should contain either one user (SINGLE fetch) or a collection of users (MULTI fetch)
			String username = user.path("username").asText();
			((ObjectNode) user.path("contactInformation")).put("displayname", username);
		}
		return dataIn;
	}

	@Override
	public JsonNode onExecuteCollectionAction(JsonNode dataIn) {
		// The action expects a "parameter" object carrying the username whose sessions are
		// removed, and it returns that object rather than the whole input.
		JsonNode parameterNode = dataIn.path("parameter");
		removeSessions(parameterNode);
		return parameterNode;
	}
}

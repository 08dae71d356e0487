/*
 * Enforces tenant-tree boundaries in the tenant collection's lifecycle hooks, where each tenant
 * names its parent in parentId and top-level tenants store the top keyword there instead.
 * getListChildren walks the tree depth-first with one repository query per tenant, and
 * isChildTenant and getChildren build on it. Queries are narrowed to the caller's tenant and its
 * descendants, create, update and delete are refused outside that subtree, a new non-top tenant
 * gets a default admin user, and a deleted tenant's descendants are deleted after it. The caller's
 * tenant is read from the security context on each call.
 */
package com.valtarex.mtp.core.module.tenant.support;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.tenant.TenantConstants;
import com.valtarex.mtp.core.module.tenant.TenantService;
import com.valtarex.mtp.core.security.SecurityUtils;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.util.JSON;
import com.mongodb.util.JSONParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component("tenantEventHandler")
public class TenantEventHandler implements OnBeforeQuery, OnBeforeCreate, OnAfterCreate, OnBeforeUpdate, OnBeforeDelete, OnAfterDelete {

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantEventHandler.class);

    private static final String FILTER_NODE = "filter";
    private static final String QUERY_NODE = "query";
    /**
     * Keyword stored as parentId in place of an id for top-level tenants; every comparison with it
     * in this class ignores case.
     */
    private static final String TOP_TENANT = "top";
    /**
     * Together with TENANT_QUERY_END, wraps a comma-separated list of quoted ids into a condition
     * that _id is any one of them.
     */
    private static final String TENANT_QUERY_BEGIN = "{_id: { $in: [";
    private static final String TENANT_QUERY_END = "]}}";
    /**
     * Together with AND_QUERY_END, joins the client query and the tenant restriction so both must
     * hold.
     */
    private static final String AND_QUERY_BEGIN = "{ $and:[";
    private static final String AND_QUERY_END = "]}";
    /**
     * Username and initial password given to the user created for each new non-top tenant in
     * onAfterCreate.
     */
    private static final String USER_NAME = "admin";
    private static final String DEFAULT_PASSWORD = "Passw0rd123";
    
    @Autowired
    private GenericRepositoryFactory repositoryFactory;

    @Autowired
    private DomainServiceFactoryInternal domainServiceFactory;

    @Autowired
    private UserDetailsAccessor userDetailsAccessor;

    @Autowired
    private TenantService tenantService;

    @Override
    public JsonNode onBeforeQuery(JsonNode dataIn) {
        LOGGER.debug("TenantEventHandler.onBeforeQuery called.");

        // Tenant of the logged-in caller; its subtree bounds everything this query may return.
        String parentId = SecurityUtils.getTenantIdFromContext();
        // A query by id is left unrestricted only for the current tenant or a tenant in its subtree
        if (dataIn.get("_id") != null && (dataIn.get("_id").asText().equalsIgnoreCase(parentId)
                || isChildTenant(parentId, dataIn.get("_id").asText()))) {
            return dataIn;
        }

        // For caller t1 with child t2, and t3 under t2, this gives 't2','t3', with a trailing
        // comma.
        String children = getChildren(parentId);

        // The caller's own id fills the slot after that trailing comma, giving 't2','t3','t1';
        // with no children the list is just 't1'.
        children = children.concat("'");
        children = children.concat(parentId);
        children = children.concat("'");

        // Restrict the query to the current tenant and its children; a client query is combined with that restriction
        // as the one object that it parses to, so its text cannot close the combined condition
        JsonNode queryNode = dataIn.get(FILTER_NODE).get(QUERY_NODE);
        String tenantQuery = TENANT_QUERY_BEGIN.concat(children).concat(TENANT_QUERY_END);
        String queryString;
        // The filter and its query field are expected to exist, with the query holding JSON null
        // when there is no client condition, in which case the tenant restriction stands alone.
        if (queryNode.isNull()) {
            queryString = tenantQuery;
        } else {
            String clientQuery;
            try {
                // A textual query is parsed and serialized again, so a malformed one fails here
                // with DATABASE_UNABLE_TO_PARSE_QUERY instead of reaching the database; an object
                // node is used as its JSON text.
                clientQuery = queryNode.isTextual() ? JSON.serialize(JSON.parse(queryNode.asText())) : queryNode.toString();
            } catch (JSONParseException e) {
                throw new MtpCoreRuntimeException(e, MtpCoreError.DATABASE_UNABLE_TO_PARSE_QUERY);
            }
            // With a client query and tenants t2 and t1 this yields { $and:[<serialized client
            // query>,{_id: { $in: ['t2','t1']}}]}.
            queryString = new StringBuilder().append(AND_QUERY_BEGIN).append(clientQuery).append(",").append(tenantQuery)
                    .append(AND_QUERY_END).toString();
        }
        ((ObjectNode) ((ObjectNode) dataIn).get(FILTER_NODE)).put(QUERY_NODE, queryString);
        return dataIn;
    }

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        LOGGER.debug("TenantEventHandler.onBeforeCreate called.");
        
        // If no parent id is provided, the new tenant is set as a child of the current tenant.
        // Otherwise, the given parent id must exist in the current tenant's subtree, or be the top keyword for the top tenant.
        // Without a tenant in the context, as in the start's data load, only existence is checked.
        if (dataIn.get(TenantConstants.TENANT_PARENT_ID) == null) {
            String parentId = SecurityUtils.getTenantIdFromContext();

            ((ObjectNode) dataIn).put(TenantConstants.TENANT_PARENT_ID, parentId);
        } else {
            GenericRepository repository = repositoryFactory.getGenericRepositoryByPath(TenantConstants.TENANT_PATH);
            // If parentId does not exist
            String parentId = dataIn.get(TenantConstants.TENANT_PARENT_ID).asText();
            // Rejection needs both tests to fail: an existing id passes, and so does the top
            // keyword in any letter case.
            if ((!repository.exists(parentId)) && (!parentId.equalsIgnoreCase(TOP_TENANT))) {
                LOGGER.debug("TenantEventHandler.onBeforeCreate : Invalid Parent Tenant {}.", dataIn.get(TenantConstants.TENANT_PARENT_ID).asText());
                throw new MtpCoreRuntimeException(MtpCoreError.TENANT_INVALID_PARENT);
            }
            String loggedInTenant = SecurityUtils.getTenantIdFromContext();
            // With a caller tenant, a top parent is allowed only when the caller is the top
            // tenant, and any other parent must be the caller or one of its descendants; a caller
            // t2 under t1 cannot attach a new tenant to t1.
            if (loggedInTenant != null && (parentId.equalsIgnoreCase(TOP_TENANT) ? !loggedInTenant.equalsIgnoreCase(tenantService.getTopTenant())
                    : (!parentId.equalsIgnoreCase(loggedInTenant) && !isChildTenant(loggedInTenant, parentId)))) {
                LOGGER.debug("TenantEventHandler.onBeforeCreate : Invalid Parent Tenant {}.", parentId);
                throw new MtpCoreRuntimeException(MtpCoreError.TENANT_INVALID_PARENT);
            }

         }
         return dataIn;
    }

    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        LOGGER.debug("TenantEventHandler.onAfterCreate called.");
        DomainService service = domainServiceFactory.getInternal("users");
        String tenantId = dataIn.get("_id").asText();
        String parentId = dataIn.get(TenantConstants.TENANT_PARENT_ID).asText();
        // Top-level tenants get no default user and are returned unchanged.
        if (parentId.equalsIgnoreCase(TOP_TENANT)) {
            return dataIn;
        }


        // Add a default tenant user to the new tenant
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        ObjectNode nd = nodeFactory.objectNode();

        nd.put("username", USER_NAME);
        nd.put("password", DEFAULT_PASSWORD);
        // The default password is temporary, so the new admin has to change it before anything else
        nd.put("temporaryPassword", true);
        nd.put(TenantConstants.TENANT, tenantId);

        // A failure in this create propagates as is; the tenant deletion below covers only the
        // group link that follows.
        service.create(nd);

        // Any exception while linking the user to the administrator group deletes the new tenant
        // record and is replaced by TENANT_ADDING_DEFAULT_USER_FAILED, with the cause only logged.
        try {
            initDefaultTenantUser("admin", tenantId);
        } catch (Exception ex) {
            LOGGER.info("TenantEventHandler.onAfterCreate : Rollback created user. Exception: {}", ex.getMessage());

            GenericRepository repository = repositoryFactory.getGenericRepositoryByPath(TenantConstants.TENANT_PATH);
            repository.delete(tenantId);
            throw new MtpCoreRuntimeException(MtpCoreError.TENANT_ADDING_DEFAULT_USER_FAILED);
        }
        return dataIn;
    }

    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        LOGGER.debug("TenantEventHandler.onBeforeUpdate called.");

        // check if tenant can be updated
        String tenantId = dataIn.get("_id").asText();
        // The caller may update its own tenant, matched ignoring case, or any descendant, matched
        // by exact id.
        String loggedInTenant = SecurityUtils.getTenantIdFromContext();

        // get all tenants from logged in tenant and check if the updated tenant is one of them.
        if (!tenantId.equalsIgnoreCase(loggedInTenant) && !isChildTenant(loggedInTenant, tenantId)) {
            LOGGER.debug("TenantEventHandler.onBeforeUpdate : Unable to update tenant {}.", tenantId);
            throw new MtpCoreRuntimeException(MtpCoreError.TENANT_UPDATE_NOT_ALLOWED);
        }
        return dataIn;
    }

    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn) {
        LOGGER.debug("TenantEventHandler.onBeforeDelete called.");

        // check if tenant can be deleted
        String tenantId = dataIn.get("_id").asText();

        // can't delete top level tenant
        // can't delete yourself
        // can't delete a tenant outside your own subtree
        if (tenantId.equalsIgnoreCase(tenantService.getTopTenant()) || tenantId.equalsIgnoreCase(SecurityUtils.getTenantIdFromContext())
                || !isChildTenant(SecurityUtils.getTenantIdFromContext(), tenantId)) {
            // So only a proper ancestor of the target may delete it, and the top tenant can never
            // be deleted.
            throw new MtpCoreRuntimeException(MtpCoreError.TENANT_DELETE_NOT_ALLOWED);
        }
        return dataIn;
    }

    @Override
    public JsonNode onAfterDelete(JsonNode dataIn) {
        LOGGER.debug("TenantEventHandler.onAfterDelete called.");

        // get all tenants that are under the deleted tenant and delete them.
        String tenantId = dataIn.get("_id").asText();
        
        GenericRepository repository = repositoryFactory.getGenericRepositoryByPath(TenantConstants.TENANT_PATH);
        // The deleted record is gone but its children still name it in parentId, so the walk finds
        // every descendant at any depth; the whole list is collected before the first delete.
        List<String> listOfChildren = getListChildren(tenantId);
        // Deletes run in depth-first order, each parent before its own children.
        for (String child : listOfChildren) {
            repository.delete(child);
        }
        return dataIn;
    }

    /**
     * True only when tenantId is a proper descendant of parentTenantId at any depth, compared
     * exactly; a tenant is never its own child, and each call runs the full recursive walk.
     */
    protected Boolean isChildTenant(String parentTenantId, String tenantId) {
        List<String> children = getListChildren(parentTenantId);
        if(!children.isEmpty() && children.contains(tenantId)) {
            return true;
        }
        return false;
    }
    
    /**
     * Quotes each descendant id and follows it with a comma, so a and b become 'a','b', and no
     * children give an empty string; callers must append one more element after the trailing
     * comma.
     */
    protected String getChildren(String parentId) {
        String childrenList = new String();
        List<String> children = getListChildren(parentId);
        
        for (String child : children) {
            childrenList = childrenList.concat("'");
            childrenList = childrenList.concat(child);
            childrenList = childrenList.concat("'");
            childrenList = childrenList.concat(",");
        }
        
        return childrenList;
    }

    
    /**
     * Collects descendant ids depth-first, each child followed at once by its own descendants: for
     * t1 with children t2 and t4, and t3 under t2, the result is t2, t3, t4.
     */
    private List<String> getListChildren(String parentId) {
        List<String> childrenList = new ArrayList<>();
        
        
        GenericRepository repository = repositoryFactory.getGenericRepositoryByPath(TenantConstants.TENANT_PATH);
        Filter filter = new Filter();
        filter.setQuery("{" + TenantConstants.TENANT_PARENT_ID + ": '" + parentId + "'}");
        
        Page<JsonNode> page = repository.findAll(null, filter);
        Iterator<JsonNode> children = page.iterator();
        while(children.hasNext()) {
            String childId = children.next().get("_id").asText();
            childrenList.add(childId);
            
            // Recursion issues one more repository query per child, so the cost grows with the
            // size of the subtree.
            childrenList.addAll(getListChildren(childId));
        }
        return childrenList;
    }
    
    /**
     * Links the user to the administrator group within the given tenant; onAfterCreate passes the
     * same name the default user was created with.
     */
    private void initDefaultTenantUser(String username, String tenantId) {
        userDetailsAccessor.createUserGroupRelationship(username, tenantId, "trellis.administrator.group");
    }
}

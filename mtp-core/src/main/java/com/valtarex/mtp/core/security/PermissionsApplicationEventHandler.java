/*
 * Hooks into the generic data service events for permissions. Before delete it blocks builtin
 * permissions. Before update it blocks changes where either the incoming or the stored record is
 * builtin or applicationDefined. After delete it removes every role grant that targets the deleted
 * permission. After a query it translates the names of builtin and applicationDefined permissions
 * and adds a parentPermissionId to each result. That id is looked up from the first two
 * programmatic-name segments plus "view".
 */
package com.valtarex.mtp.core.security;

import com.valtarex.mtp.commons.api.db.DatabaseUtility;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * On post query we will generate parent permission id if permission has more than 3 levels.
 * Parent permission id will include the first two levels and the view action.
 */
@Component("permissionsApplicationEventHandler")
public class PermissionsApplicationEventHandler implements OnAfterQuery, OnAfterDelete, OnBeforeDelete,
    OnBeforeUpdate {

    private static final Logger LOGGER = LoggerFactory.getLogger(PermissionsApplicationEventHandler.class);
    /**
     * A programmatic name needs more than this many dot-separated segments before a parent is
     * looked up.
     */
    public static final int PARENT_PERMISSION_LENGTH = 3;

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private MtpI18n mtpI18n;

    @Autowired
    private GenericRepositoryFactory genericRepositoryFactory;

    @Override
    public JsonNode onAfterDelete(JsonNode dataIn) {
        LOGGER.info("Checking if permission is associated with a role before delete permission");
        // Role-to-permission grants live in the "rolepermissiongrants" service, and their targetId
        // holds the permission id.
        final DomainService rolePermissionRelationshipService = domainServiceFactory.get("rolepermissiongrants");
        final String permissionId = dataIn.get("_id").asText();
        if (permissionId != null) {
            // Each matching grant is deleted by its own _id, so no grant is left pointing at a
            // permission that no longer exists.
            final Iterable<JsonNode> relationships = findRolePermissionRelationships(rolePermissionRelationshipService, permissionId);
            for (final JsonNode relationship : relationships) {
                rolePermissionRelationshipService.delete(relationship.get("_id").asText());
            }
        }
        else {
            throw new MtpCoreRuntimeException(MtpCoreError.ROLE_PERMISSION_RELATIONSHIP_DELETE_FAILED);
        }
        return dataIn;
    }

    public Iterable<JsonNode> findRolePermissionRelationships(DomainService rolePermissionRelationshipService,
                                                              String permissionId) {
        final Filter filter = new Filter();
        // The id is placed straight into the query text, for example {targetId: 'p1'} for id p1.
        filter.setQuery("{targetId: '" + permissionId + "'}");
        // The null first argument means no paging settings are given. The result is iterated in
        // full by onAfterDelete.
        return rolePermissionRelationshipService.getPage(null, filter);
    }

    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn) {
        final String category = dataIn.path("category").asText();

        // Only the exact value "builtin" blocks deletion. A missing category gives an empty string
        // and is allowed.
        if (!StringUtils.isBlank(category) && category.equals("builtin")) {
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_UNABLE_TO_DELETE_BUILTIN_PERMISSION);
        }

        return dataIn;
    }

    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        final String category = dataIn.path("category").asText();

        // The incoming body is checked first, so a request that claims a protected category is
        // refused without a lookup.
        if (!StringUtils.isBlank(category) && (category.equals("builtin") || category.equals("applicationDefined"))) {
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_UNABLE_TO_UPDATE_BUILTIN_PERMISSION);
        }

        final GenericRepository permissionRepository = genericRepositoryFactory.getGenericRepositoryByPath("permissions");
        // The stored copy is also checked, so a request cannot unlock a protected permission by
        // changing its category. If no record is found, the update goes ahead.
        final JsonNode existingNode = permissionRepository.findOne(dataIn.path("_id").asText(), null);
        if (existingNode != null) {
            final String existingCategory = existingNode.path("category").asText();
            if (existingCategory.equals("builtin") || existingCategory.equals("applicationDefined")) {
                throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_UNABLE_TO_UPDATE_BUILTIN_PERMISSION);
            }
        }

        return dataIn;
    }

    @Override
    public JsonNode onAfterQuery(JsonNode dataIn) {
        // Each element of the result is handled in place, and the same node is returned after it
        // is changed.
        dataIn.forEach(jsonNode -> {
            final String category = jsonNode.path("category").asText();
            // Updating permission name based on language
            if (category.equals("builtin") || category.equals("applicationDefined")) {
                ((ObjectNode) jsonNode).put("name", mtpI18n.getString(
                    jsonNode.path("programmaticName").asText(),
                    null,
                    jsonNode.path("name").asText()
                ));
            }
            // Runs for every result, whatever its category, so each one always gets a
            // parentPermissionId field.
            setParentPermission(jsonNode);
        });

        return dataIn;
    }

    /**
     * This method will generate parent permission id
     */
    private void setParentPermission(JsonNode dataIn) {
        String permissionProgrammaticName = dataIn.path("programmaticName").asText();

        // split to check program tree level
        String[] permissionSplits = permissionProgrammaticName.split("\\.");

        String parentPermissionId = "";
        // "a.b.c.d" has 4 segments, which is more than 3, so it gets parent "a.b.view". "a.b.c"
        // has only 3 and keeps an empty id.
        if (permissionSplits.length > PARENT_PERMISSION_LENGTH) {
            // if permission prog name contain more than 3 levels
            String parentPermissionProgrammaticName = getParentPermissionProgrammaticName(permissionSplits);

            // Finds the id of the permission whose programmaticName equals the built parent name.
            parentPermissionId = DatabaseUtility.getIdInFindOnebyProperty(
                "programmaticName",
                parentPermissionProgrammaticName,
                "permissions",
                domainServiceFactory);

            // A parent that is not found is stored as an empty string, never null, so clients
            // always see a string.
            if (parentPermissionId == null) {
                parentPermissionId = "";
            }
        }
        ((ObjectNode) dataIn).put("parentPermissionId", parentPermissionId);
    }

    /**
     * method used to generate parent permission programmatic names.
     */
    private String getParentPermissionProgrammaticName(String[] permissionSplits) {
        // Only segments 0 and 1 are used, so any deeper levels between them and the action are
        // dropped.
        String parentPermissionProgrammaticName = StringUtils.join(new String[]{
                permissionSplits[0],
                permissionSplits[1],
                "view"
            },
            ".");
        return parentPermissionProgrammaticName;
    }
}

/*
 * Hooks into the generic data service events for roles. Builtin roles cannot be deleted. Builtin
 * and applicationDefined roles cannot be renamed, judged by either the incoming or the stored
 * category. After delete the role's relationships are removed. After a query the name and
 * description of protected roles are translated, falling back to the stored text.
 */
package com.valtarex.mtp.core.security;

import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.relations.RelationshipService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("roleApplicationEventHandler")
public class RoleApplicationEventHandler implements OnBeforeUpdate, OnBeforeDelete, OnAfterQuery, OnAfterDelete {

    @Autowired
    private MtpI18n mtpI18n;

    @Autowired
    private GenericRepositoryFactory genericRepositoryFactory;

    @Autowired
    private RelationshipService relationshipService;

    /**
     * Method resolve if the builtin role can be deleted. If not then error is thrown.
     *
     * @param dataIn body from request
     * @return the unchanged body
     */
    @Override
    public JsonNode onBeforeDelete(final JsonNode dataIn) {
        // Uses get, so the body must contain a category field. Only the exact value "builtin"
        // blocks deletion.
        final String roleCategory = dataIn.get("category").asText();

        if (roleCategory.equals("builtin")) {
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_UNABLE_TO_DELETE_BUILTIN_ROLE);
        }
        return dataIn;
    }

    @Override
    public JsonNode onAfterDelete(JsonNode dataIn) {
        final String roleId = dataIn.get("_id").asText();
        // Removes the relationships kept for this role id by RelationshipService, so none are left
        // behind after the role itself is gone.
        relationshipService.delete(roleId);
        return dataIn;
    }

    /**
     * Method resolve if the builtin role can be updated. If its name is changed then error is thrown.
     *
     * @param dataIn body from request
     * @return the unchanged body
     */
    @Override
    public JsonNode onBeforeUpdate(final JsonNode dataIn) {
        final GenericRepository roleRepository = genericRepositoryFactory.getGenericRepositoryByPath("roles");

        // The stored record supplies the current name and category to compare against. The code
        // expects the role to exist.
        final JsonNode existingNode = roleRepository.findOne(dataIn.path("_id").asText(), null);
        final String category = dataIn.path("category").asText();
        final String existingCategory = existingNode.path("category").asText();

        // Only a name change is refused. For example, renaming a role whose stored category is
        // "builtin" throws, while changing only its description passes.
        if (!dataIn.path("name").asText().equals(existingNode.path("name").asText())
            && (category.equals("builtin") || category.equals("applicationDefined")
                || existingCategory.equals("builtin") || existingCategory.equals("applicationDefined"))) {
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_UNABLE_TO_UPDATE_BUILTIN_ROLE);
        }

        return dataIn;
    }

    @Override
    public JsonNode onAfterQuery(final JsonNode dataIn) {
        // Result nodes are changed in place, and the same dataIn is returned.
        dataIn.forEach(jsonNode -> {
            final String category = jsonNode.path("category").asText();
            // Updating role name and description based on language
            if (category.equals("builtin") || category.equals("applicationDefined")) {
                final String keyNameProgName = jsonNode.path("programmaticName").asText();
                ((ObjectNode) jsonNode).put("name", StringUtils.defaultIfEmpty(mtpI18n.getString(keyNameProgName), jsonNode.path("name").asText()));

                // The description key is the programmaticName with ".description" appended, for
                // example "admin.description".
                final String keyDescriptionProgName = jsonNode.path("programmaticName").asText() + "." + "description";
                ((ObjectNode) jsonNode).put("description", StringUtils.defaultIfEmpty(mtpI18n.getString(keyDescriptionProgName), jsonNode.path("description").asText()));
            }
        });

        return dataIn;
    }

}

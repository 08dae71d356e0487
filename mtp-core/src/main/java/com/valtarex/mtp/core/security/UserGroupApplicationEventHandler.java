/*
 * Guards user groups and keeps their data consistent. It blocks deleting groups in the builtin
 * category and blocks renaming builtin or applicationDefined groups. After a delete it removes the
 * group's relationships, and after a query it replaces those groups' names and descriptions with
 * localized text keyed by programmaticName.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("userGroupApplicationEventHandler")
public class UserGroupApplicationEventHandler implements OnBeforeDelete, OnAfterDelete, OnBeforeUpdate,
    OnAfterQuery {

  private static final String USER_GROUP_DESCRIPTION_FIELD = "description";

  @Autowired
  private GenericRepositoryFactory genericRepositoryFactory;

  @Autowired
  private RelationshipService relationshipService;

  @Autowired
  private MtpI18n mtpI18n;

  @Override
  public JsonNode onAfterDelete(final JsonNode dataIn) {
    String groupId = dataIn.get("_id").asText();
    // Removes relationships recorded under the deleted group's id, so users or other links do not
    // point at a group that no longer exists.
    relationshipService.delete(groupId);
    return dataIn;
  }

  @Override
  public JsonNode onBeforeDelete(final JsonNode dataIn) {
    // Only the builtin category is protected here; applicationDefined groups may still be deleted.
    String category = dataIn.get("category").asText();
    if (category.equals("builtin")) {
      throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_UNABLE_TO_DELETE_BUILTIN_GROUP);
    }
    return dataIn;
  }

  @Override
  public JsonNode onBeforeUpdate(final JsonNode dataIn) {
    final GenericRepository repository = genericRepositoryFactory.getGenericRepositoryByPath("usergroups");
    // Reads the stored group so the rename check can compare with the current name and category.
    final JsonNode existingNode = repository.findOne(dataIn.path("_id").asText(), null);
    final String category = dataIn.path("category").asText();
    final String existingCategory = existingNode.path("category").asText();
    // Only a name change is blocked, and it is blocked when either the new or the stored category
    // is protected. For example, renaming a stored applicationDefined group "Ops" to "Ops2" fails,
    // while changing only its description passes.
    if (!dataIn.path("name").asText().equals(
          existingNode.path("name").asText())
        && (category.equals("builtin") || category.equals("applicationDefined")
            || existingCategory.equals("builtin") || existingCategory.equals("applicationDefined"))) {
      throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_UNABLE_TO_UPDATE_BUILTIN_GROUP);
    }
    return dataIn;
  }

  @Override
  public JsonNode onAfterQuery(final JsonNode dataIn) {
    // Each result element is rewritten in place; groups in other categories keep their stored
    // text.
    dataIn.forEach(jsonNode -> {
      final String category = jsonNode.path("category").asText();
      if (category.equals("builtin") || category.equals("applicationDefined")) {
        ((ObjectNode) jsonNode).put("name", mtpI18n.getString(jsonNode.path("programmaticName").asText(),
            null, jsonNode.path("name").asText()));
        ((ObjectNode) jsonNode).put(USER_GROUP_DESCRIPTION_FIELD,
            mtpI18n.getString(jsonNode.path("programmaticName").asText() + ".description",
                null, jsonNode.path(USER_GROUP_DESCRIPTION_FIELD).asText()));
      }
    });
    // Returns the same nodes it received, now with localized name and description where they
    // apply.
    return dataIn;
  }
}

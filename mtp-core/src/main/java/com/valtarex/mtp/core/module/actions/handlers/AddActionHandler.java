/*
 * Adds one action ID, taken from the request's parameter.actionId, to the action set named by the
 * request's "id". The set is read from the ActionSet repository and changed in place. It is
 * written back through the ActionSet domain service only when the ID is not already listed.
 */
package com.valtarex.mtp.core.module.actions.handlers;

import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Sets;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Handles action addition to the action set.
 */
public class AddActionHandler extends ActionSetBaseHandler implements OnExecuteCustomAction {

    public AddActionHandler(DomainServiceFactory domainServiceFactory, GenericRepositoryFactory genericRepositoryFactory, MetaDataDefinitionService metaDataDefinitionService) {
        super(domainServiceFactory, metaDataDefinitionService, genericRepositoryFactory);
    }

    @Override
    public JsonNode onExecuteCustomAction(JsonNode dataIn) {

        // path() returns a missing node rather than null, so an absent "parameter" still reaches
        // the actionId check.
        JsonNode action = dataIn.path("parameter");  //$NON-NLS-1$
        String actionId = Optional.ofNullable(action.get(OPERATION_ACTION_ID)).map(node -> node.asText()).orElseThrow(
                () -> new MtpCoreRuntimeException(MtpCoreError.ACTION_MISSING_PARAMETER, OPERATION_ACTION_ID));
        
        getNotExistIds(Sets.newHashSet(actionId));
        
        // A missing "id" becomes an empty string and then fails the set lookup below.
        String actionSetId = dataIn.path("id").asText(); //$NON-NLS-1$
        DomainService actionSetService = getActionSetDomainService().orElseThrow(
                () -> new MtpCoreRuntimeException(MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "ActionSet")); //$NON-NLS-1$

        GenericRepository actionSetRepository = getActionSetRepository().orElseThrow(
                () -> new MtpCoreRuntimeException(MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "ActionSet")); //$NON-NLS-1$

        // A null or non-object result from the repository fails with SERVICE_ENTITY_NOT_FOUND.
        ObjectNode actionSet = Optional.ofNullable(actionSetRepository.findOne(actionSetId))
                .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast)
                .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.SERVICE_ENTITY_NOT_FOUND));

        // withArray returns the existing "actions" array, or creates an empty one when the field
        // is absent.
        ArrayNode existentActions = actionSet.withArray("actions"); //$NON-NLS-1$
        Set<String> existentActionIds = sequentialStream(existentActions).map(node -> node.asText()).collect(Collectors.toSet()); 

        // Adding is idempotent. If the ID is already present, nothing is saved and the set is
        // returned unchanged.
        if (!existentActionIds.contains(actionId)) {
            existentActions.add(actionId);
            // The update goes through the domain service, not the repository read above.
            actionSetService.putUpdate(actionSetId, actionSet);
        }
        return actionSet;
    }
}

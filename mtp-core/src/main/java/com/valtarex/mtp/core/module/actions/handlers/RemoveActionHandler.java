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
import com.google.common.collect.Iterables;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class RemoveActionHandler.
 */
public class RemoveActionHandler extends ActionSetBaseHandler implements OnExecuteCustomAction {

    public RemoveActionHandler(final DomainServiceFactory domainServiceFactory,
        final MetaDataDefinitionService metaDataDefinitionService,
        final GenericRepositoryFactory genericRepositoryFactory) {

        super(domainServiceFactory, metaDataDefinitionService, genericRepositoryFactory);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction#onExecuteCustomAction(com.fasterxml.
     * jackson.databind.JsonNode)
     */
    @Override
    public JsonNode onExecuteCustomAction(final JsonNode dataIn) {

        // Extract parameters from the request
        final JsonNode action = dataIn.path("parameter");
        // actionId is required inside "parameter"; without it nothing is read or written.
        final String actionId =
            Optional.ofNullable(action.get("actionId")).map(node -> node.asText()).orElseThrow(
                () -> new MtpCoreRuntimeException(MtpCoreError.ACTION_MISSING_PARAMETER, "actionId"));

        // Get base information about the data that is being removed from the action set
        final String actionSetId = dataIn.path("id").asText();
        // The service is used for the write and the repository for the read. Either one missing
        // fails with the same error code.
        final DomainService actionSetService = getActionSetDomainService().orElseThrow(() -> {
            return new MtpCoreRuntimeException(
                MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "ActionSet");
        });

        // Do not update actions on the database directly... Use the service since it will check some
        // extra information
        final GenericRepository actionSetRepository = getActionSetRepository().orElseThrow(() -> {
            return new MtpCoreRuntimeException(
                MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "ActionSet");
        });

        // We need to find the action on the action set so that we may be able to drop the node ourselves
        final ObjectNode actionSet = Optional.ofNullable(actionSetRepository.findOne(actionSetId))
            .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast).orElseThrow(() -> {
                // An id that is not found, or a record that is not a JSON object, both end here.
                return new MtpCoreRuntimeException(MtpCoreError.SERVICE_ENTITY_NOT_FOUND);
            });

        // Get the list of actions of the action set
        final ArrayNode existentActions = actionSet.withArray("actions");
        // The size is taken before removal so that a write happens only when something was
        // actually dropped. withArray adds an empty "actions" array when none exists. Entries are
        // compared by their text, and every duplicate of actionId is removed. When nothing
        // matches, the action set is returned without a write.
        final int size = existentActions.size();

        // Remove the node directly from the action set
        Iterables.removeIf(existentActions,
            node -> StringUtils.equals(node.asText(), actionId));

        // Now we may put the data into the database, but only if something was removed
        if (existentActions.size() != size) {

            // Run a put update (just to be sure that no fields are missing)
            actionSetService.putUpdate(actionSetId, actionSet);
        }

        // Return the action set
        return actionSet;
    }
}

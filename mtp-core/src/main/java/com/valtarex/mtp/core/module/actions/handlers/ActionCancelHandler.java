/*
 * Cancels queued action executions through a QueueActionExecutor in two ways. A topic message
 * cancels a running execution identified by its actionId, and a custom action cancels by the
 * document's "id" once that ID is confirmed to exist in the Action store.
 */
package com.valtarex.mtp.core.module.actions.handlers;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.handlers.OnTopicMessage;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.actions.execution.QueueActionExecutor;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;
import java.util.Optional;

import org.springframework.http.HttpStatus;

/**
 * Action cancel handler.
 */
public class ActionCancelHandler extends ActionBaseHandler implements OnTopicMessage, OnExecuteCustomAction {

    /**
     * Executor that owns queued executions; both entry points delegate cancellation to it.
     */
    private QueueActionExecutor actionExecutor;

    public ActionCancelHandler(DomainServiceFactory domainServiceFactory,
            MetaDataDefinitionService metaDataDefinitionService, QueueActionExecutor actionExecutor) {
        super(domainServiceFactory, metaDataDefinitionService);
        this.actionExecutor = Objects.requireNonNull(actionExecutor);
    }

    @Override
    public JsonNode onMessage(JsonNode message) {
        // A null message yields {"cancelResult": false}. Otherwise the executor's cancelExecution
        // result is returned under the same key. A missing actionId reaches the executor as an
        // empty string, because path().asText() yields "" for absent fields.
        return Optional.ofNullable(message)
                .map(node -> actionExecutor.cancelExecution(node.path(OPERATION_ACTION_ID).asText(), node.path("context"))) //$NON-NLS-1$
                .map(result -> JsonUtil.createObjectNode().put("cancelResult", result)) //$NON-NLS-1$
                .orElseGet(() -> JsonUtil.createObjectNode().put("cancelResult", false)); //$NON-NLS-1$
    }

    @Override
    public JsonNode onExecuteCustomAction(JsonNode dataIn) {
        // Only a null input is rejected here. A missing "id" becomes "" and is caught by the
        // database check below.
        String id = Optional.ofNullable(dataIn).map(node -> node.path("id").asText()) //$NON-NLS-1$
                .orElseThrow(() -> new MtpCoreRuntimeException(HttpStatus.BAD_REQUEST, null));

        DomainService actionDomainService = getActionDomainService().orElseThrow(
                () -> new MtpCoreRuntimeException(MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "Action")); //$NON-NLS-1$

        // Validate action ID along database.
        Optional.ofNullable(actionDomainService.getById(id, null))
                .orElseThrow(() -> new MtpCoreRuntimeException(HttpStatus.BAD_REQUEST, null));

        // The request's "parameter" node is passed on as is. The null return means no response
        // body.
        actionExecutor.cancel(id, dataIn.path("parameter")); //$NON-NLS-1$
        return null;
    }
}

/*
 * Clears every item from a queue chosen by the id of its stored record. The id is looked up
 * through the "queues" domain service, and the record's name selects the queue in QueueManager.
 * The request itself is sent back as the result. A missing record and an interrupted clear both
 * end in MtpCoreRuntimeException.
 */
package com.valtarex.mtp.core.module.queue.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.queue.support.QueueManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("queueOnExecuteActionClear")
public class QueueActionHandlerClear implements OnExecuteCustomAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(QueueActionHandlerClear.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private QueueManager runner;

    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
        LOGGER.info("calling QueueActionHandlerClear with param:"+dataIn);

        DomainService queueService = domainServiceFactory.get("queues");

        // The request must carry an "id" field, since get() returns null for an absent key before
        // asText() is called.
        JsonNode node = queueService.getById(dataIn.get("id").asText(), null);

        if (node == null){
            throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_UNABLE_TO_FIND_QUEUE);
        }


        try {
            runner.clearItem(node.get("name").asText());
            // The result is the unchanged request cast to ObjectNode, so the caller's input must
            // itself be a JSON object.
            return (ObjectNode) dataIn;
        } catch (InterruptedException e) {
            throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_THREAD_INTERRUPTED_EXCEPTION);
        }

    }
}

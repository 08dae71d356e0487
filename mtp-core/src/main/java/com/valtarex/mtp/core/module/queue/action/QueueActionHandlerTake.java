/*
 * Removes and returns the head item of a queue chosen by the id of its stored record, blocking
 * through QueueManager.takeItem until an item is there. The record is read via the "queues" domain
 * service, and its name selects the queue. A missing record or an interrupted wait raises
 * MtpCoreRuntimeException.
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

@Component("queueOnExecuteActionTake")
public class QueueActionHandlerTake implements OnExecuteCustomAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(QueueActionHandlerTake.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private QueueManager runner;

    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
        LOGGER.info("calling QueueActionHandlerTake with param:"+dataIn);

        DomainService queueService = domainServiceFactory.get("queues");

        JsonNode node = queueService.getById(dataIn.get("id").asText(), null);

        if (node == null){
            throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_UNABLE_TO_FIND_QUEUE);
        }

        try {
            // There is no timeout, so on an empty queue the calling thread stays blocked until an
            // item is offered or the thread is interrupted; the item must be a JSON object for the
            // cast.
            return (ObjectNode)runner.takeItem(node.get("name").asText());
        } catch (InterruptedException e) {
            throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_THREAD_INTERRUPTED_EXCEPTION);
        }
    }
}

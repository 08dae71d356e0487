/*
 * Removes and returns the head item of a queue chosen by the id of its stored record, waiting at
 * most the record's "timeout" in milliseconds. The record comes from the "queues" domain service,
 * and its name selects the queue in QueueManager. A missing record, a queue still empty after the
 * wait and an interruption each become MtpCoreRuntimeException.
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

@Component("queueOnExecuteActionPoll")
public class QueueActionHandlerPoll implements OnExecuteCustomAction{
    private static final Logger LOGGER = LoggerFactory.getLogger(QueueActionHandlerPoll.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private QueueManager runner;

    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
        LOGGER.info("calling QueueActionHandlerPoll with param:"+dataIn);
        DomainService queueService = domainServiceFactory.get("queues");

        JsonNode node = queueService.getById(dataIn.get("id").asText(), null);

        if (node == null){
            throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_UNABLE_TO_FIND_QUEUE);
        }

        // Only an absent field gives -1; a field holding JSON null is a NullNode, whose asLong()
        // is 0, so the wait is 0 ms rather than -1.
        long timeout = node.get("timeout") == null ? -1 : node.get("timeout").asLong();

        try {
            JsonNode item = runner.pollItem(node.get("name").asText(), timeout);
            // A null result means the wait ended with the queue still empty.
            if (item == null){
                throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_REMOVE_ITEM_TIMEOUT);
            }
            // The cast expects the stored item to be a JSON object.
            return (ObjectNode)item;
        } catch (InterruptedException e) {
            throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_THREAD_INTERRUPTED_EXCEPTION);
        }
    }
}

/*
 * Adds one JSON object to a queue chosen by the id of its stored record. The record is read
 * through the "queues" domain service. When the record names an item schema, the request's
 * "parameter" is checked against that schema. The type check and the offer through QueueManager
 * come after that. A missing record, a non-object parameter or a refused offer each end in
 * MtpCoreRuntimeException.
 */
package com.valtarex.mtp.core.module.queue.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.queue.support.QueueManager;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("queueOnExecuteActionOffer")
public class QueueActionHandlerOffer implements OnExecuteCustomAction {
	private static final Logger LOGGER = LoggerFactory.getLogger(QueueActionHandlerOffer.class);

	@Autowired
	private DomainServiceFactory domainServiceFactory;

	@Autowired
	private QueueManager runner;

	@Autowired
	private SchemaValidator schemaValidator;

	@Override
	public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
		LOGGER.info("calling onExecuteCustomAction with param:" + dataIn);
		DomainService queueService = domainServiceFactory.get("queues");

		JsonNode node = queueService.getById(dataIn.get("id").asText(), null);

		if (node == null) {
			throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_UNABLE_TO_FIND_QUEUE);
		}

		// path() never returns null, so a record without queueItemSchemaId yields an empty string
		// and validation is skipped.
		String itemSchemaId = node.path("queueItemSchemaId").asText();
		JsonNode items = dataIn.path("parameter");
		if (!StringUtils.isBlank(itemSchemaId) && !items.isMissingNode()) {
			schemaValidator.validateJson(itemSchemaId, items, SchemaValidator.ValidationLevel.READ);
		}

		String queueName = node.get("name").asText();

		// A request with no "parameter" gets a MissingNode, skips the validation above and fails
		// here with QUEUE_UNABLE_TO_ADD_ITEM_TO_QUEUE.
		if (!items.isObject()) {
			throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_UNABLE_TO_ADD_ITEM_TO_QUEUE);
		}

		// offerItem returns false when the queue does not accept the item, which is reported with
		// the same error as a bad parameter.
		if (!runner.offerItem(queueName, items)) {
			throw new MtpCoreRuntimeException(MtpCoreError.QUEUE_UNABLE_TO_ADD_ITEM_TO_QUEUE);
		}

		// Returns the offered item, not the request. Only a JSON object "parameter" reaches this point.
		return (ObjectNode) items;
	}
}

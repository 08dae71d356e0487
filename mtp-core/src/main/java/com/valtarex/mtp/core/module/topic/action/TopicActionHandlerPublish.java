/*
 * Runs a custom action that publishes a caller's JSON message to a stored topic. It loads the
 * topic record by the input's id. When the record names an item schema, it validates the input's
 * parameter field against that schema. It then publishes the parameter to the Hazelcast topic
 * named by the record.
 */
package com.valtarex.mtp.core.module.topic.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.topic.TopicConstants;
import com.valtarex.mtp.core.module.topic.TopicService;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("topicOnExecuteActionPublish")
public class TopicActionHandlerPublish implements OnExecuteCustomAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(TopicActionHandlerPublish.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private TopicService topicManager;

    @Autowired
    private SchemaValidator schemaValidator;

    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
        LOGGER.debug("topicOnExecuteActionPublish with param: {}", dataIn);

        DomainService topicService = domainServiceFactory.get(TopicConstants.TOPIC_PATH);
        // The input must carry an id field and the stored record must carry a name, since get
        // returns null for a missing field.
        JsonNode node = topicService.getById(dataIn.get(TopicConstants.TOPIC_ID).asText(), null);

        String itemSchemaId = node.path(TopicConstants.TOPIC_ITEM_SCHEMA_ID).asText();
        // path returns a missing node rather than null, so message is never null even without a
        // parameter field.
        JsonNode message = dataIn.path(TopicConstants.TOPIC_PARAM_DATA);

        // A record without topicItemSchemaId gives an empty string through path().asText(), which
        // counts as blank, so validation is skipped.
        if (!StringUtils.isBlank(itemSchemaId)) {
            schemaValidator.validateJson(itemSchemaId, message, SchemaValidator.ValidationLevel.CREATE);
        }

        topicManager.publishMessage(node.get(TopicConstants.TOPIC_NAME).asText(), message);
        // Always returns null once the message is published.
        return null;
    }
}

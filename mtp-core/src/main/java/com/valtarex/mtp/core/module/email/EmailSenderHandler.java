/*
 * Provides two ways to send email. onEntryAdded treats the "emails" domain service as a queue:
 * each time an entry is added, it reads every stored entry, deletes them all, converts them to
 * EmailMessage and sends them through the catching batch overload. onExecuteCollectionAction reads
 * a "message" node, and an optional "server" node, from the request's "parameter" node, validates
 * them against their schemas and sends that one message immediately, letting errors propagate. The
 * queue's domain service is looked up lazily and cached in a field.
 */
package com.valtarex.mtp.core.module.email;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnEntryAdded;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("emailSenderHandler")
public class EmailSenderHandler implements OnEntryAdded, OnExecuteCollectionAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailSenderHandler.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;
    private DomainService emailDomainService;

    @Autowired
    private EmailSender emailSender;

    @Autowired
    private SchemaValidator validator;

    @Override
    public JsonNode onEntryAdded(JsonNode dataIn) {
        LOGGER.debug("EmailCreateHandler.onEntryAdded called.");

        final Collection<JsonNode> nodes;

        // The class-level lock makes reading and deleting one atomic step within this JVM. Without
        // it, two concurrent calls could both read the same entries and send them twice.
        synchronized(EmailSenderHandler.class) {
            // When the "emails" service cannot be resolved, the list is empty and nothing is sent.
            nodes = getEmailDomainService().map(service ->
                    QueryResultHelper.stream(service, new Filter()).collect(Collectors.toList())
            ).orElseGet(Lists::newArrayList);
            //Clean email queue service
            getEmailDomainService().ifPresent(service -> nodes.forEach(node ->
                    service.delete(node.path("_id").asText())
            ));
        }

        // Entries are already deleted at this point. An entry that cannot be converted is logged
        // by its _id and dropped, not requeued, and the same holds for messages whose sending
        // later fails.
        final Collection<EmailMessage> messages = nodes.stream()
                .map(node -> {
                    try {
                        return toValueType(node, EmailMessage.class);
                    } catch (MtpCoreRuntimeException ex) {
                        LOGGER.error("Could not convert queued email entry {}", node.path("_id").asText(), ex);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // The batch overload catches and logs failures, so sending errors never fail the
        // entry-added event.
        emailSender.sendEmail(messages);

        // The incoming data is handed back unchanged.
        return dataIn; //IMPORTANT!!! do not return anything else :)
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public JsonNode onExecuteCollectionAction(final JsonNode dataIn) {
        // A null request, or a missing "parameter" field, gives EMAIL_MISSING_PARAMETER, because
        // node.get returns null for an absent field.
        JsonNode parameter = Optional.ofNullable(dataIn).map(node -> node.get("parameter"))
                .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.EMAIL_MISSING_PARAMETER));

        JsonNode messageNode = Optional.ofNullable(parameter.get(EmailConstants.MESSAGE))
                .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.EMAIL_MISSING_MESSAGE));
        // Validation runs before conversion, so the schema rejects a malformed message before any
        // mapping or sending happens.
        validator.validateJson(EmailConstants.EMAIL_MESSAGE_SCHEMA, messageNode, SchemaValidator.ValidationLevel.POST_IN_MEMORY);

        // When no server node is given, the sender falls back to the default configuration.
        Optional<JsonNode> optionalServerNode = Optional.ofNullable(parameter.get(EmailConstants.SERVER));
        optionalServerNode.ifPresent(serverNode ->
                validator.validateJson(EmailConstants.EMAIL_SERVER_SCHEMA, serverNode, SchemaValidator.ValidationLevel.POST_IN_MEMORY)
        );
        final EmailMessage message = toValueType(messageNode, EmailMessage.class);
        final EmailServer server = optionalServerNode.map(serverNode -> toValueType(serverNode, EmailServer.class))
                .orElse(null);

        // This two-argument overload does not catch errors, so configuration, build and send
        // failures reach the caller of the action.
        emailSender.sendEmail(message, server);

        return null;
    }

    /**
     * Jackson mapping errors are wrapped in a runtime exception carrying
     * HTTP_INTERNAL_SERVER_ERROR.
     */
    private <T> T toValueType(JsonNode node, Class<T> clazz) {
        try {
            return JsonUtil.toValueType(node, clazz);
        } catch (JsonProcessingException ex) {
            throw new MtpCoreRuntimeException(ex, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * The field is filled only when the factory returns a service. While it returns null, every
     * call asks the factory again.
     */
    private Optional<DomainService> getEmailDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(emailDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(domainServiceFactory.get(EmailConstants.EMAIL_SERVICE_PATH));
            optional.ifPresent(service -> emailDomainService = service);
        }
        return optional;
    }
}

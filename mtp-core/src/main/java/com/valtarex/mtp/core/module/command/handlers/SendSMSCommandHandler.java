/*
 * Runs a send-SMS command by the same path as the email handler. Contact references are resolved
 * to contacts, and their phone entries become {mobile, username} objects in a JSON array. That
 * array is sent with the text in a single synchronous "sendsynchronously" action on the
 * "smsmessages" domain service. The SMS service is looked up lazily and cached once found, and the
 * result is always an empty object.
 */
package com.valtarex.mtp.core.module.command.handlers;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.command.util.ContactResolver;
import com.valtarex.mtp.core.module.registry.RegistryService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class SendSMSCommandHandler extends NotificationBaseCommandHandler implements OnExecuteCommand {
    
    /**
     * Stays null until getSmsDomainService first gets a service from the factory.
     */
    private DomainService smsDomainService;

    public SendSMSCommandHandler(DomainServiceFactory domainServiceFactory,
                                  RegistryService registryService,
                                  Collection<ContactResolver> contactResolvers) {
        super(domainServiceFactory, registryService, contactResolvers);
    }

    /**
     * A missing parameterData, or one that is not a JSON object, sends nothing and raises no
     * error.
     */
    @Override
    public ObjectNode onExecuteCommand(JsonNode job) {
        // Create the SMS message here and just send it.
        Optional.ofNullable(job.get("parameterData"))
                .filter(Objects::nonNull)
                .filter(ObjectNode.class::isInstance)
                .map(ObjectNode.class::cast)
                .ifPresent(parameter -> sendSMS(parameter));
        
        // Always return a new ObjectNode
        return JsonUtil.createObjectNode();
    }

    private void sendSMS(ObjectNode parameter) {
        ArrayNode contacts = parameter.withArray("contacts");
        // The three-argument collect starts a new array, adds each recipient, and uses addAll only
        // to merge partial results; this stream is sequential. Duplicate recipients are kept.
        ArrayNode numbers = sequentialStream(contacts)
                .map(this::loadContactHolder)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .flatMap(this::resolveContacts)
                .flatMap(this::getPhoneNumbersFromContact)
                .collect(JsonUtil::createArrayNode, ArrayNode::add, ArrayNode::addAll);
        
        // With no recipients the SMS service is never looked up, so a missing "smsmessages"
        // service only fails commands that have recipients.
        if (numbers.size() > 0) {
            // Recipients found, so send the SMS.
            String message = parameter.path("message")
                                      .path("text")
                                      .asText();

            // Payload shape: {"to":[{"mobile", "username"}, ...], "text": message text}; missing
            // text becomes an empty string.
            ObjectNode smsmessage = JsonUtil.createObjectNode();
            smsmessage.set("to", numbers);
            smsmessage.put("text", message);

            final DomainService service = getSmsDomainService()
                                            .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH,
                                                                                           "smsmessages"));
            service.executeAction("sendsynchronously", smsmessage);
        }
    }
    
    /**
     * Phones whose smsNotification is false are skipped, and a missing flag counts as true. Blank
     * values are also dropped. Each remaining phone becomes {"mobile": value, "username": display
     * name}, so "username" carries the contact's display name, not a login name.
     */
    private Stream<ObjectNode> getPhoneNumbersFromContact(final JsonNode contact) {
        final String name = contact.path("displayname").asText();
        return sequentialStream(contact.withArray("phones"))
                .filter(node -> node.path("smsNotification").asBoolean(true))
                .map(node -> node.path("value").asText())
                .filter(StringUtils::isNotEmpty)
                .map(mobile -> JsonUtil.createObjectNode()
                        .put("mobile", mobile)
                        .put("username", name));
    }
    
    /**
     * Only a non-null service is cached. If the factory returns null, the field stays null and the
     * next call looks the service up again.
     */
    private Optional<DomainService> getSmsDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(smsDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(domainServiceFactory.get("smsmessages"));
            smsDomainService = optional.orElse(null);
        }
        return optional;
    }

}

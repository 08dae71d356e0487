/*
 * Runs a send-email command. It reads parameterData from the job, resolves the contact references
 * in it to email addresses, and sends one plain-text message to all of them. The sender comes from
 * the global setting "taf.mail.from", or else from the first email of the current user's record;
 * reply-to comes only from "taf.mail.replyTo". The result is an empty object whether or not
 * anything was sent.
 */
package com.valtarex.mtp.core.module.command.handlers;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.command.util.ContactResolver;
import com.valtarex.mtp.core.module.email.EmailAddress;
import com.valtarex.mtp.core.module.email.EmailMessage;
import com.valtarex.mtp.core.module.email.EmailSender;
import com.valtarex.mtp.core.module.registry.RegistryService;
import com.valtarex.mtp.core.security.SecurityUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.query.Criteria;

public class SendEmailCommandHandler extends NotificationBaseCommandHandler implements OnExecuteCommand {
   
    /**
     * Every message is sent with this encoding; the encoding is not read from the parameters.
     */
    private static final String EMAIL_MESSAGE_DEFAULT_ENCODING = "UTF-8";
    
    private EmailSender emailSender;
    
    public SendEmailCommandHandler(DomainServiceFactory domainServiceFactory,
                                   EmailSender emailSender,
                                   RegistryService registryService,
                                   Collection<ContactResolver> contactResolvers) {
        
        super(domainServiceFactory, registryService, contactResolvers);
        this.emailSender = Objects.requireNonNull(emailSender);
    }
    
    /**
     * A missing or null parameterData, or one that is not a JSON object (such as an array or a
     * string), sends nothing and raises no error.
     */
    @Override
    public ObjectNode onExecuteCommand(JsonNode job) {
        // Create the email here and just send it.
        Optional.ofNullable(job.get("parameterData"))
                .filter(Objects::nonNull)
                .filter(ObjectNode.class::isInstance)
                .map(ObjectNode.class::cast)
                .ifPresent(parameter -> sendEmail(parameter));
        
        // Always return a new ObjectNode
        return JsonUtil.createObjectNode();
    }
    
    /**
     * Expected shape: {"contacts":[reference, ...], "message":{"subject", "text", "priority"}}.
     * withArray adds an empty "contacts" array to the parameter when it is missing, and throws
     * when "contacts" exists but is not an array.
     */
    private void sendEmail(ObjectNode parameter) {
        ArrayNode contacts = parameter.withArray("contacts");
        // References without a matching record are dropped. One record may expand to several
        // contacts, and each contact to several addresses. Duplicates are kept, so a person
        // referenced twice appears twice in To.
        List<EmailAddress> addresses = sequentialStream(contacts)
                                     .map(this::loadContactHolder)
                                     .filter(Optional::isPresent)
                                     .map(Optional::get)
                                     .flatMap(this::resolveContacts)
                                     .flatMap(this::getEmailAddressesFromContact)
                                     .collect(Collectors.toList());
        
        // With no recipients, no message is built and nothing is sent.
        if(!addresses.isEmpty()) {
            // Recipients found, so send the email.
            String subject = parameter.path("message")
                    .path("subject")
                    .asText();
            
            String messageText  = parameter.path("message")
                    .path("text")
                    .asText();
            
            // The priority defaults to 3 when the field is missing or cannot be read as a number.
            int priority = parameter.path("message")
                    .path("priority")
                    .asInt(3);
            
            EmailMessage message = new EmailMessage();
            message.setTo(addresses);
            // An empty sender or reply-to leaves that field unset on the message.
            buildFrom().ifPresent(from -> message.setFrom(from));
            buildReplyTo().ifPresent(replyTo -> message.setReplyTo(replyTo));
            message.setSubject(subject);
            message.setText(messageText);
            message.setPriority(priority);
            // The message is sent as a single plain-text part.
            message.setMuiltipart(false);
            message.setEncoding(EMAIL_MESSAGE_DEFAULT_ENCODING);
            
            emailSender.sendEmailMessageWithoutCatching(message);
        }
    }
    
    /**
     * Example: a contact with two email entries, one whose receiveNotification is false and one
     * without that field, yields only the second, because a missing flag counts as true. Entries
     * with empty values are skipped. Every address carries the contact's display name, and a
     * contact without "emails" gets an empty array added and yields nothing.
     */
    private Stream<EmailAddress> getEmailAddressesFromContact(final JsonNode contact) {
        final String displayName = contact.path("displayname").asText();
        return sequentialStream(contact.withArray("emails"))
               .filter(node -> node.path("receiveNotification").asBoolean(true))
               .map(node -> node.path("value").asText())
               .filter(StringUtils::isNotEmpty)
               .map(email -> new EmailAddress(email, displayName));
    }

    /**
     * A blank or absent global setting falls through to the current user's record. Each map step
     * that meets a missing field gives an empty Optional, so a user with no emails leaves the
     * sender unset. The users service lookup, which can throw, runs only on this fallback path.
     */
    private Optional<String> buildFrom() {
        Optional<String> optional = Optional.ofNullable(registryService.getGlobalSetting("taf.mail.from"))
                                        .map(node -> node.path("entryValue").asText())
                                        .filter(StringUtils::isNotEmpty);

        if(!optional.isPresent()) {
            final String userName = SecurityUtils.getPrincipalUserName();
            final Criteria criteria = Criteria.where("username").is(userName);
            
            optional = QueryResultHelper.findFirst(getUserDomainServiceOrFail(), Filter.create(criteria.getCriteriaObject().toString()))
                           .map(node -> node.get("contactInformation"))
                           .map(node -> node.get("emails"))
                           .flatMap(node -> sequentialStream(node).findFirst())
                           .map(node -> node.get("value"))
                           .map(node -> node.asText());
        }
        
        return optional;
    }
    
    /**
     * Unlike the sender, the reply-to address has no fallback: without a non-empty setting it
     * stays unset.
     */
    private Optional<String> buildReplyTo() {
        return Optional.ofNullable(registryService.getGlobalSetting("taf.mail.replyTo"))
                       .map(node -> node.path("entryValue").asText())
                       .filter(StringUtils::isNotEmpty);
    }

}

/*
 * Builds Spring JavaMailSenderImpl instances from an EmailServer description. javaMailSender()
 * takes the first entry of the "emailserver" domain service; when the service or the entry is
 * missing, it assembles a server from registry global settings. javaMailSender(EmailServer) uses
 * the description it is given. Both paths end in populateSender, which copies host, port and
 * protocol and sets the JavaMail transport, auth and STARTTLS properties. It copies credentials
 * only when authentication is on, and adds an SSL socket factory only when STARTTLS is on. Every
 * call creates a new sender; only the domain service lookup is cached.
 */
package com.valtarex.mtp.core.module.email;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.registry.RegistryService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.javamail.JavaMailSenderImpl;

public class MailConfiguration {

    /**
     * These are the JavaMail session property keys for SMTP authentication, STARTTLS and the
     * transport protocol.
     */
    private static final String PROP_SMTP_AUTH = "mail.smtp.auth";
    private static final String PROP_STARTTLS = "mail.smtp.starttls.enable";
    private static final String PROP_TRANSPORT_PROTO = "mail.transport.protocol";

    private static final Logger LOGGER = LoggerFactory.getLogger(MailConfiguration.class);

    private RegistryService registryService;
    private DomainServiceFactory domainServiceFactory;
    private DomainService emailConfigurationDomainService;

    public MailConfiguration(RegistryService registryService, DomainServiceFactory domainServiceFactory) {
        this.registryService = Objects.requireNonNull(registryService);
        this.domainServiceFactory = Objects.requireNonNull(domainServiceFactory);
    }

    /**
     * Returns empty only when neither the stored entry nor the registry yields a server;
     * EmailSender turns that into EMAIL_SENDER_FAILED. A stored entry that cannot be mapped throws
     * instead of falling back.
     */
    public Optional<JavaMailSenderImpl> javaMailSender() {
        //Falls back to the registry settings when no email server entry exists
        Optional<EmailServer> optional = getEmailServerDomainService()
                .flatMap(service -> QueryResultHelper.findFirst(service, null))
                .map(node -> toValueType(node, EmailServer.class));
        if (!optional.isPresent()) {
            optional = getFromRegistry();
        }

        // Each call builds a new sender from the chosen description.
        return optional.map(this::populateSender);
    }

    /**
     * Host, port and protocol must all be present. If any of them is missing, the result is empty
     * and the optional user, password, auth and starttls settings are ignored.
     */
    private Optional<EmailServer> getFromRegistry() {
        Optional<JsonNode> optionalHost = Optional.ofNullable(registryService.getGlobalSetting("taf.mail.host"));
        Optional<JsonNode> optionalPort = Optional.ofNullable(registryService.getGlobalSetting("taf.mail.port"));
        Optional<JsonNode> optionalProtocol = Optional.ofNullable(registryService.getGlobalSetting("taf.mail.protocol"));

        if (optionalHost.isPresent() && optionalPort.isPresent() && optionalProtocol.isPresent()) {
            EmailServer server = new EmailServer();
            // Every setting's value is read from its "entryValue" field.
            server.setHost(optionalHost.get().path("entryValue").asText());
            // asInt falls back to 25 when entryValue is missing or cannot be converted. For
            // example, a textual "587" becomes 587, while a setting with no entryValue gives 25.
            server.setPort(optionalPort.get().path("entryValue").asInt(25));
            server.setProtocol(optionalProtocol.get().path("entryValue").asText());
            Optional.ofNullable(registryService.getGlobalSetting("taf.mail.user"))
                    .ifPresent(node -> server.setUsername(node.path("entryValue").asText()));
            Optional.ofNullable(registryService.getGlobalSetting("taf.mail.password"))
                    .ifPresent(node -> server.setPassword(node.path("entryValue").asText()));
            // asBoolean gives false for a missing entryValue and true for the text "true". An
            // absent setting leaves the EmailServer's own default value in place.
            Optional.ofNullable(registryService.getGlobalSetting("taf.mail.auth"))
                    .ifPresent(node -> server.setUseAuthentication(node.path("entryValue").asBoolean()));
            Optional.ofNullable(registryService.getGlobalSetting("taf.mail.starttls"))
                    .ifPresent(node -> server.setStartTLS(node.path("entryValue").asBoolean()));

            return Optional.of(server);
        }

        return Optional.empty();
    }

    /**
     * A null server yields an empty Optional.
     */
    public Optional<JavaMailSenderImpl> javaMailSender(EmailServer emailServer) {

        return Optional.ofNullable(emailServer).map(this::populateSender);
    }

    private JavaMailSenderImpl populateSender(EmailServer emailServer) {

        LOGGER.debug("Configuring mail server");
        final JavaMailSenderImpl sender = new JavaMailSenderImpl();

        sender.setHost(emailServer.getHost());
        sender.setPort(emailServer.getPort());
        sender.setProtocol(emailServer.getProtocol());
        Properties mailProperties = new Properties();
        // The protocol is set both on the sender and as the transport property.
        mailProperties.setProperty(PROP_TRANSPORT_PROTO, emailServer.getProtocol());
        // The auth property is always written, as either "true" or "false".
        mailProperties.setProperty(PROP_SMTP_AUTH, String.valueOf(emailServer.isUseAuthentication()));
        // Credentials are copied only when authentication is enabled; otherwise any stored
        // username and password are ignored.
        if (emailServer.isUseAuthentication()) {
            sender.setUsername(emailServer.getUsername());
            sender.setPassword(emailServer.getPassword());
        }
        mailProperties.setProperty(PROP_STARTTLS, String.valueOf(emailServer.isStartTLS()));
        // The SSL socket factory is added only when STARTTLS is enabled.
        if (emailServer.isStartTLS()) {
            configureSecurity(sender, mailProperties);
        }

        // The properties are applied last, after configureSecurity may have added the socket
        // factory to them.
        sender.setJavaMailProperties(mailProperties);

        return sender;
    }

    /**
     * If creating the factory fails, the error is logged and swallowed. The sender is still built
     * with STARTTLS enabled but without the custom factory.
     */
    private Properties configureSecurity(JavaMailSenderImpl sender, Properties mailProperties) {
        MailSSLSocketFactory sslSocketFactory = null;
        try {
            sslSocketFactory = new MailSSLSocketFactory();
            mailProperties.put("mail.smtp.ssl.socketFactory", sslSocketFactory);
        }catch(GeneralSecurityException e) {
            LOGGER.error("Unable to configure SSL for the email server", e);
        }

        return mailProperties;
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
     * A missing service is cached as null, so the lookup is retried on each call until the factory
     * returns one.
     */
    private Optional<DomainService> getEmailServerDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(emailConfigurationDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(domainServiceFactory.get(EmailConstants.EMAIL_SERVER_SERVICE_PATH));
            emailConfigurationDomainService = optional.orElse(null);
        }
        return optional;
    }
}

/*
 * Sends HTML emails through Spring's JavaMailSender, creating one MIME message for each "to"
 * recipient, and records every outcome in the notification log. All public overloads funnel into
 * sendEmail(Collection, EmailServer). That method gets a configured sender from MailConfiguration,
 * builds all MIME messages first, and then tries to send each one it built. Only after that does
 * it rethrow the first build failure, or else the first send failure. The one-argument overloads
 * catch and log anything thrown, while the two-argument overloads and
 * sendEmailMessageWithoutCatching let exceptions reach the caller.
 */
package com.valtarex.mtp.core.module.email;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.notificationlog.ActionType;
import com.valtarex.mtp.core.module.notificationlog.NotificationLogEventService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.mchange.v1.util.SimpleMapEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service("emailSender")
public class EmailSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailSender.class);

    @Autowired
    private MailConfiguration mailConfiguration;

    @Autowired
    private NotificationLogEventService notificationLogEventService;

    /**
     * Uses the default server configuration because the server is null. Any exception is logged
     * with the message's "to" addresses and is not rethrown. A null message is skipped silently.
     */
    public void sendEmail(EmailMessage emailMessage) {
        try {
            sendEmail(emailMessage, null);
        } catch (Exception ex) {
            LOGGER.error("E-mail could not be sent to user(s) '<{}>'!", getArrayFromList(emailMessage.getTo()), ex);
        }
    }

    /**
     * Catches and logs sending failures
     *
     * @param messages
     */
    public void sendEmail(Collection<EmailMessage> messages) {
        // On failure, the same exception is logged once per message with that message's
        // recipients. This means a batch of three messages produces three error lines, even if
        // only one of them failed.
        try {
            sendEmail(messages, null);
        } catch (Exception ex) {
            Optional.ofNullable(messages).orElseGet(ArrayList::new).forEach(message ->
                    LOGGER.error("E-mail could not be sent to user(s) '<{}>'!", getArrayFromList(message.getTo()), ex)
            );
        }
    }

    /**
     * Send e-mail message/server and without catching soft errors.
     *
     * @param emailMessage
     * @param emailServer
     */
    public void sendEmail(EmailMessage emailMessage, EmailServer emailServer) {

        // A null message results in no action and no exception. Otherwise the message is wrapped
        // in a one-element list so that it follows the batch path.
        Optional.ofNullable(emailMessage).ifPresent(emailMsg ->
                        sendEmail(Lists.newArrayList(emailMsg), emailServer)
        );
    }

    /**
     * Continues to send emails even if one send fails,
     * However it will throw and exception after delivering whole list
     *
     * @param emailServer
     * @param messages
     */
    public void sendEmail(Collection<EmailMessage> messages, EmailServer emailServer) {
        // A null or empty collection returns at once, without configuring a sender.
        if (CollectionUtils.isNotEmpty(messages)) {

            JavaMailSenderImpl mailSender;
            try {
                // A configuration failure is logged and rethrown before any message is built, so
                // nothing is sent and nothing is written to the notification log.
                mailSender = configureAndGetJavaMailSender(emailServer);
            } catch (MtpCoreRuntimeException ex) {
                LOGGER.error(ex.getMessage());
                throw ex;
            }

            final JavaMailSenderImpl sender = mailSender;
            final Collection<EmailMessage> messageCollection = Optional.of(messages).orElseGet(ArrayList::new);
            // The build step fills this list as a side effect, pairing each MIME message with the
            // log node written after its send attempt.
            final List<Map.Entry<MimeMessage, JsonNode>> mimeMessageCollector = new ArrayList<>();
            //prepare
            final List<MtpCoreRuntimeException> messageExceptions = messageCollection.stream().map(
                    message -> buildMimeMessages(message, sender, mimeMessageCollector)
            ).filter(Objects::nonNull).collect(Collectors.toList());

            // Only messages that were built successfully are in the collector. Each of them is
            // tried even after earlier sends have failed, because failures are returned as values
            // instead of being thrown.
            final List<MtpCoreRuntimeException> sendExceptions = mimeMessageCollector.stream()
                    .map(
                            mimeMessageEntry -> sendMimeMessage(mimeMessageEntry, sender))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // Build errors take precedence over send errors, and only the first of each is thrown;
            // the rest were already logged. For example, with three messages where the second is
            // malformed and the third fails to send, the first and third are both attempted, and
            // the exception thrown is the malformed-message error.
            if (!messageExceptions.isEmpty()) {
                throw messageExceptions.get(0);
            }
            if (!sendExceptions.isEmpty()) {
                throw sendExceptions.get(0);
            }

        }
    }

    /**
     * Returns null on success and an exception on failure, writing a notification log entry either
     * way. Only MailException is caught, so any other runtime exception leaves the stream and
     * stops the remaining sends.
     */
    private MtpCoreRuntimeException sendMimeMessage(final Map.Entry<MimeMessage, JsonNode> messageEntry,
                                                    final JavaMailSender sender) {
        try {
            sender.send(messageEntry.getKey());
            logNotification(messageEntry.getValue(), true, "");
            return null;
        } catch (MailException ex) {
            LOGGER.error(MtpCoreError.EMAIL_SENDER_FAILED.getProgrammaticErrorCode(), ex);
            logNotification(messageEntry.getValue(), false, ex.getLocalizedMessage());
            // Hard exception
            return new MtpCoreRuntimeException(ex, MtpCoreError.EMAIL_SENDER_FAILED);
        }

    }

    /**
     * Uses the explicit server when one is given; otherwise uses the stored or registry default.
     * It throws EMAIL_SENDER_FAILED when the configuration yields no sender.
     */
    private JavaMailSenderImpl configureAndGetJavaMailSender(final EmailServer emailServer) {
        return Optional.ofNullable(emailServer).map(mailConfiguration::javaMailSender)
                .orElseGet(() -> mailConfiguration.javaMailSender())
                .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.EMAIL_SENDER_FAILED));
    }

    /**
     * The stream is lazy and findFirst short-circuits. So once one recipient's message fails to
     * build, the remaining "to" addresses of that message are not processed at all.
     */
    private MtpCoreRuntimeException buildMimeMessages(final EmailMessage message,
                                                      final JavaMailSender sender,
                                                      final List<Map.Entry<MimeMessage, JsonNode>> mimeMessageCollector) {
        return message.getTo().stream().map(
                emailAddress -> buildMimeMessage(message, sender, emailAddress, mimeMessageCollector)
        ).filter(Objects::nonNull).findFirst().orElse(null);
    }

    private MtpCoreRuntimeException buildMimeMessage(final EmailMessage message,
                                                     final JavaMailSender sender,
                                                     final EmailAddress emailAddress,
                                                     final List<Map.Entry<MimeMessage, JsonNode>> mimeMessageCollector) {
        // The log node is built before the attempt so that a build failure can also be recorded
        // against this recipient.
        final JsonNode logCollectNode = buildMessageLogNode(emailAddress, message);
        try {
            final MimeMessage mimeMessage = createMimeMessage(message, sender, emailAddress.getEmail());
            mimeMessageCollector.add(new SimpleMapEntry(mimeMessage, logCollectNode));
            return null;
        } catch (MessagingException ex) {
            LOGGER.error(MtpCoreError.EMAIL_MALFORMED_MESSAGE.getProgrammaticErrorCode(), ex);
            logNotification(logCollectNode, false, ex.getLocalizedMessage());
            // The failure is returned rather than thrown, which lets the caller keep building the
            // other messages.
            return new MtpCoreRuntimeException(ex, MtpCoreError.EMAIL_MALFORMED_MESSAGE);
        }
    }

    /**
     * The caller passes exactly one address, so CC and BCC are repeated on every per-recipient
     * copy. For example, a message with three "to" addresses and one cc address produces three
     * emails, and each of them is copied to that cc address.
     */
    private MimeMessage createMimeMessage(final EmailMessage message,
                                          final JavaMailSender sender,
                                          final String... to) throws MessagingException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Send e-mail[multipart '{}' ] to '{}' with subject '{}' and content={}", message.getMuiltipart(),
                    to, message.getSubject(), message.getText());
        }
        final MimeMessage mimeMessage = sender.createMimeMessage();
        // The multipart flag comes from the message, and the encoding is fixed to UTF-8.
        final MimeMessageHelper messageHelper = new MimeMessageHelper(mimeMessage, message.getMuiltipart(), "UTF-8");

        messageHelper.setTo(to);
        messageHelper.setCc(getArrayFromList(message.getCc()));
        messageHelper.setBcc(getArrayFromList(message.getBcc()));
        messageHelper.setFrom(message.getFrom());
        messageHelper.setSubject(message.getSubject());
        // The true flag makes the helper treat the text as HTML.
        messageHelper.setText(message.getText(), true);
        messageHelper.setPriority(message.getPriority());

        // Reply-to is set only when it is non-empty; otherwise the header is left unset.
        if (StringUtils.isNotEmpty(message.getReplyTo())) {
            messageHelper.setReplyTo(message.getReplyTo());
        }
        return mimeMessage;
    }

    /**
     * Reduces the addresses to plain email strings. A null list throws NullPointerException from
     * stream().
     */
    private String[] getArrayFromList(List<EmailAddress> addresses) {
        return addresses.stream().map(EmailAddress::getEmail).toArray(String[]::new);
    }

    /**
     * Behaves like the two-argument overload with a null server, so build and send exceptions
     * propagate to the caller.
     */
    public void sendEmailMessageWithoutCatching(EmailMessage message) {
        sendEmail(message, null);
    }


    /**
     * Put the notification in the log:
     *
     * @param logCollectNode JsonNode with the information related with the mail
     * @param success        boolean to know if it was sent or not
     */
    private void logNotification(JsonNode logCollectNode,
                                 boolean success,
                                 String errorMessage) {
        // On success the error message is the empty string; on failure it is the localized
        // exception message.
        notificationLogEventService.createNotificationLog(logCollectNode, ActionType.EMAIL, success, errorMessage);
    }

    /**
     * The node describes one recipient: contactName and contactAddress, plus the message's subject
     * and text under the "subject" and "text" keys.
     */
    private JsonNode buildMessageLogNode(EmailAddress address, EmailMessage message) {
        final ObjectNode logCollectNode = JsonUtil.createObjectNode();

        logCollectNode.put("contactName", address.getUsername());
        logCollectNode.put("contactAddress", address.getEmail());
        logCollectNode.put(EmailConstants.SUBJECT, message.getSubject());
        logCollectNode.put(EmailConstants.EMAIL_TEXT, message.getText());

        return logCollectNode;
    }

}

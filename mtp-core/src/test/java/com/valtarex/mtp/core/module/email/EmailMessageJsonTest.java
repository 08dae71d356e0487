/*
 * Checks the JSON mapping of EmailMessage in both directions: a stored email record is read into a
 * message, and a message written back to JSON uses the keys named in EmailProperties and
 * EmailConstants.
 */
package com.valtarex.mtp.core.module.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.model.EmailProperties;

import org.junit.Test;

public class EmailMessageJsonTest {

    @Test
    public void storedEmailIsReadAsMessage() throws Exception {
        // The record also holds _id and _createdBy, which reading must accept; the flag key is
        // muiltipart, as the getter names it.
        EmailMessage message = JsonUtil.toValueType(JsonUtil.toJsonNode(
            "{\"_id\":\"5b2\",\"_createdBy\":\"admin\",\"from\":\"noreply@example.com\",\"subject\":\"Alarm\","
                + "\"text\":\"<b>down</b>\",\"muiltipart\":true,\"priority\":1,\"encoding\":\"UTF-8\","
                + "\"to\":[{\"email\":\"ops@example.com\",\"username\":\"Ops\"}]}"), EmailMessage.class);

        assertEquals("noreply@example.com", message.getFrom());
        assertTrue(message.getMuiltipart());
        assertEquals(1, message.getPriority());
        // Each recipient is an object with email and username, read into typed elements of getTo.
        assertEquals("ops@example.com", message.getTo().get(0).getEmail());
        assertEquals("Ops", message.getTo().get(0).getUsername());
        // Absent cc and bcc come back as empty lists rather than null.
        assertTrue(message.getCc().isEmpty() && message.getBcc().isEmpty());
    }

    @Test
    public void messageIsStoredUnderTheEmailKeys() {
        EmailMessage message = new EmailMessage();
        message.setMuiltipart(false);
        message.setReplyTo("desk@example.com");

        // REPLY_TO is the key under which setReplyTo's value is written.
        assertEquals("desk@example.com", JsonUtil.toJsonNode(message).path(EmailProperties.REPLY_TO).asText());
        // With true as the default, a missing key would fail this check, so the false flag must
        // actually be written under MULTIPART.
        assertFalse(JsonUtil.toJsonNode(message).path(EmailConstants.MULTIPART).asBoolean(true));
    }
}

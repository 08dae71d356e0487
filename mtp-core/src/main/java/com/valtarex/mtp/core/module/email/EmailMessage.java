/*
 * Carries one e-mail as a Jackson-bound bean whose JSON keys all come from EmailProperties
 * constants. The three recipient-list setters replace null with a new empty list, so those lists
 * are non-null after construction and after binding. Unknown JSON properties are ignored.
 */
package com.valtarex.mtp.core.module.email;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtarex.mtp.model.EmailProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail as stored in the "emails" service or passed to the send action. The recipient lists
 * are never null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailMessage {

    /**
     * Starts empty, so a JSON body without this key leaves an empty list rather than null.
     */
    @JsonProperty(EmailProperties.TO)
    private List<EmailAddress> to = new ArrayList<>();
    @JsonProperty(EmailProperties.CC)
    private List<EmailAddress> cc = new ArrayList<>();
    @JsonProperty(EmailProperties.BCC)
    private List<EmailAddress> bcc = new ArrayList<>();
    @JsonProperty(EmailProperties.FROM)
    private String from;
    @JsonProperty(EmailProperties.REPLY_TO)
    private String replyTo;
    @JsonProperty(EmailProperties.SUBJECT)
    private String subject;
    @JsonProperty(EmailProperties.TEXT)
    private String text;
    @JsonProperty(EmailProperties.ENCODING)
    private String encoding;
    @JsonProperty(EmailProperties.MUILTIPART)
    private boolean muiltipart;
    // 3 is the normal priority of a mail (1 highest, 5 lowest).
    @JsonProperty(EmailProperties.PRIORITY)
    private int priority = 3;

    public List<EmailAddress> getTo() {
        // Returns the stored list itself, so a caller that adds to it changes this message.
        return to;
    }

    public void setTo(List<EmailAddress> to) {
        // A null argument, for example "to": null in JSON, becomes a new empty list; any other
        // list is kept as the same object, not copied.
        this.to = to == null ? new ArrayList<>() : to;
    }

    public List<EmailAddress> getCc() {
        return cc;
    }

    public void setCc(List<EmailAddress> cc) {
        this.cc = cc == null ? new ArrayList<>() : cc;
    }

    public List<EmailAddress> getBcc() {
        return bcc;
    }

    public void setBcc(List<EmailAddress> bcc) {
        this.bcc = bcc == null ? new ArrayList<>() : bcc;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * The field, getter and setter all carry the MUILTIPART key, so Jackson binds them as one
     * property; an absent key leaves false.
     */
    @JsonProperty(EmailProperties.MUILTIPART)
    public boolean getMuiltipart() {
        return muiltipart;
    }

    @JsonProperty(EmailProperties.MUILTIPART)
    public void setMuiltipart(boolean muiltipart) {
        this.muiltipart = muiltipart;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Stores any int with no range check, for example 0 or 9; when the JSON has no priority key,
     * the field keeps its initial value.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}

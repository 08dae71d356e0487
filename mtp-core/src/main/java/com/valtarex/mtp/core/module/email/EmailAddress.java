/*
 * Holds one mail address and the name shown for it. Jackson builds it through the no-argument
 * constructor and the setters, and drops unknown JSON properties.
 */
package com.valtarex.mtp.core.module.email;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One recipient of an e-mail: the address and the name shown for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailAddress {

    private String email;
    private String username;

    public EmailAddress() {
    }

    /**
     * Sets both fields exactly as given, with no check, so a null or empty address or name passes
     * through.
     */
    public EmailAddress(String email, String username) {
        this.email = email;
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

/*
 * Holds the settings for reaching an SMTP server, bound from JSON under EmailConstants keys, with
 * unknown properties ignored. No value is checked here, and an absent key leaves Java's own
 * default of null, 0 or false.
 */
package com.valtarex.mtp.core.module.email;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Settings of the SMTP server that e-mails are sent through.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailServer {

    @JsonProperty(EmailConstants.SERVER_HOST)
    private String host;
    /**
     * A missing port key leaves 0, because the field is a primitive int with no initializer.
     */
    @JsonProperty(EmailConstants.SERVER_PORT)
    private int port;
    @JsonProperty(EmailConstants.SERVER_PROTOCOL)
    private String protocol;
    @JsonProperty(EmailConstants.SERVER_USE_AUTHENTICATION)
    private boolean useAuthentication;
    @JsonProperty(EmailConstants.SERVER_USERNAME)
    private String username;
    @JsonProperty(EmailConstants.SERVER_PASSWORD)
    private String password;
    @JsonProperty(EmailConstants.SERVER_START_TLS)
    private boolean startTLS;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * The is-style getter and the setter repeat the field's key, so Jackson writes and reads the
     * flag under that constant rather than under a name taken from the method.
     */
    @JsonProperty(EmailConstants.SERVER_USE_AUTHENTICATION)
    public boolean isUseAuthentication() {
        return useAuthentication;
    }

    @JsonProperty(EmailConstants.SERVER_USE_AUTHENTICATION)
    public void setUseAuthentication(boolean useAuthentication) {
        this.useAuthentication = useAuthentication;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @JsonProperty(EmailConstants.SERVER_START_TLS)
    public boolean isStartTLS() {
        return startTLS;
    }

    /**
     * Both accessors carry the same key, as for useAuthentication; a missing key leaves false.
     */
    @JsonProperty(EmailConstants.SERVER_START_TLS)
    public void setStartTLS(boolean startTLS) {
        this.startTLS = startTLS;
    }
}

package com.valtarex.mtp.core.model.usermanagement;

import java.util.Calendar;
import java.util.Date;

/**
 * Credential information. This object will be returned on authenticate callback
 * when the provider is not based on HTTP.
 */
public class Credential {
    /**
     * Set once at construction and never changed; it records when this credential was created.
     */
    private final Date refreshDate;
    private Date expiredDate;
    private String apiKey;
    private String apiSecret;
    private String securityToken;
    private String sign;
    private String timestamp;

    public Credential() {
        this.refreshDate = new Date();
    }
    
    /**
     * Instantiates a new credential details.
     * @param keyId the key
     * @param secret the secret
     */
    public Credential(final String keyId, final String secret) {
        this.apiKey = keyId;
        this.apiSecret = secret;
        this.refreshDate = new Date();
    }
    
    /**
     * Instantiates a new credential details.
     * @param keyId the key
     * @param secret the secret
     * @param securityToken second token
     */
    public Credential(final String keyId, final String secret, String securityToken) {
        this.apiKey = keyId;
        this.apiSecret = secret;
        this.securityToken = securityToken;
        this.refreshDate = new Date();
    }
    
    /**
     * Instantiates a new credential details.
     * @param keyId the key
     * @param secret the secret
     * @param expiredHours expired after hours
     */
    public Credential(final String keyId, final String secret, final int expiredHours) {
        this.apiKey = keyId;
        this.apiSecret = secret;
        this.refreshDate = new Date();
        // Zero or negative hours leave the expiry date null, which means the credential never
        // expires.
        setExpiredDate(expiredHours);
    }
    
    /**
     * Instantiates a new credential details.
     * @param keyId the keyId
     * @param secret the secret
     * @param securityToken second token
     * @param expiredHours expired after hours
     */
    public Credential(final String keyId, final String secret, final String securityToken, final int expiredHours) {
        this.apiKey = keyId;
        this.apiSecret = secret;
        this.securityToken = securityToken;
        this.refreshDate = new Date();
        setExpiredDate(expiredHours);
    }

    /**
     * The expiry counts from the moment of this call. For example, 24 hours at 09:00 gives 09:00
     * on the next day.
     */
    private void setExpiredDate(final int expiredHours) {
        if (expiredHours > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.HOUR, expiredHours);
            this.expiredDate = cal.getTime();
        }
    }

    /**
     * Without an expiry date this is always false. An expiry equal to the current instant already
     * counts as expired, because only a date strictly after now is still valid.
     */
    public boolean isExpired() {
        if (this.expiredDate == null) {
            return false;
        }
        return !this.expiredDate.after(new Date());
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setSign(String sign) { this.sign = sign; }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Date getRefreshDate() {
        return refreshDate;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }
}

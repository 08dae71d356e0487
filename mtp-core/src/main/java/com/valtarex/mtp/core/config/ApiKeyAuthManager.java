/*
 * Checks a Credential principal in three steps: it looks the API key up in ApiKeyCoreCacheUtils,
 * reads the apiSecret of the cached entry, and passes key, secret, timestamp and sign to
 * ApiSignUtils.verifySign. Every failed check throws BadCredentialsException. On success the
 * incoming token itself is marked authenticated and returned.
 */
package com.valtarex.mtp.core.config;

import com.valtarex.mtp.core.model.usermanagement.Credential;
import com.valtarex.mtp.core.util.ApiKeyCoreCacheUtils;
import com.valtarex.mtp.core.util.ApiSignUtils;
import com.valtarex.mtp.core.util.ApplicationContextHolder;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class ApiKeyAuthManager implements AuthenticationManager {
	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The cast expects the Credential built by ApiKeyAuthFilter; any other principal type
        // throws ClassCastException.
        final Credential credential = (Credential) authentication.getPrincipal();
        final String requestApiKey = credential.getApiKey();
        final String sign = credential.getSign();
        ApiKeyCoreCacheUtils cacheUtils = ApplicationContextHolder.getContext().getBean(ApiKeyCoreCacheUtils.class);
        // An empty key, an empty sign or a key with no cache entry all end here, before any sign
        // is checked; the timestamp is not checked here and goes straight to verifySign.
        if (StringUtils.isEmpty(requestApiKey) || StringUtils.isEmpty(sign) || ObjectUtils.isEmpty(cacheUtils.get(requestApiKey))) {
            throw new BadCredentialsException("Missing parameter");
        }
        String apiSecret = cacheUtils.get(requestApiKey).path("apiSecret").asText();
        if(!ApiSignUtils.verifySign(requestApiKey, apiSecret, credential.getTimestamp(), sign)){
            throw new BadCredentialsException("The API key was not found or not the expected value.");
        }

        authentication.setAuthenticated(true);
        return authentication;
	}

}

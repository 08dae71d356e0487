/*
 * Turns four request headers into a Credential, which Spring Security's pre-authenticated filter
 * hands on as the principal for an AuthenticationManager to check. The constructor takes header
 * names rather than header values, so one filter reads the same four headers on every request.
 */
package com.valtarex.mtp.core.config;

import com.valtarex.mtp.core.model.usermanagement.Credential;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;

public class ApiKeyAuthFilter extends AbstractPreAuthenticatedProcessingFilter {

	/**
	 * Each of these four fields is the name of a header to look up, not a value.
	 */
	private final String apiKey;
	private final String apiSecret;
	private final String sign;
	private final String timestamp;

	/**
	 * @param apiKey key
	 * @param apiSecret secret
	 * @param sign sign
	 * @param timestamp timestamp
	 */
	public ApiKeyAuthFilter(final String apiKey, final String apiSecret, final String sign, final String timestamp) {
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.sign = sign;
		this.timestamp = timestamp;
	}

	@Override
	protected Object getPreAuthenticatedPrincipal(final HttpServletRequest request) {
		final Credential credential = new Credential();
		// A missing header yields null here and the Credential is still returned, so the manager
		// decides whether the request passes.
		credential.setApiKey(request.getHeader(apiKey));
		credential.setApiSecret(request.getHeader(apiSecret));
		credential.setSign(request.getHeader(sign));
		credential.setTimestamp(request.getHeader(timestamp));
		return credential;
	}

	@Override
	protected Object getPreAuthenticatedCredentials(final HttpServletRequest request) {
		return null;
	}

}

/*
 * Authenticates requests by X.509 client certificate, and only accepts a request whose remote host
 * matches the address of a known engine. getPreAuthenticatedPrincipal takes the first certificate
 * from the servlet request attribute, loads the engines through the "engines" domain service, and
 * compares each engine's identification.address with the remote host. Any failure along this path
 * is logged and raised as invalid credentials. On success it wires in the shared
 * AuthenticationManager and returns the subject taken from the certificate, while the certificate
 * itself serves as the credentials.
 */
package com.valtarex.mtp.core.security.authentication;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.authentication.preauth.x509.SubjectDnX509PrincipalExtractor;
import org.springframework.security.web.authentication.preauth.x509.X509AuthenticationFilter;
import org.springframework.security.web.authentication.preauth.x509.X509PrincipalExtractor;

public class CertFilter extends X509AuthenticationFilter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertFilter.class);
    /**
     * Extracts the principal from the certificate's subject distinguished name.
     */
    private X509PrincipalExtractor principalExtractor = new SubjectDnX509PrincipalExtractor();
    /**
     * Kept so the shared AuthenticationManager can be fetched when a principal is first resolved.
     */
    private final HttpSecurity http;
    private DomainServiceFactory factory;

    public CertFilter(final HttpSecurity http, final DomainServiceFactory factory) {
        super();
        this.http = http;
        this.factory = factory;
    }

    @Override
    protected Object getPreAuthenticatedPrincipal(final HttpServletRequest request) {
        // Only the first certificate of the chain is used.
        final X509Certificate cert = this.extractClientCertificate(request);

        if (null == cert) {
            LOGGER.error("No Certificate found");
            throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
        }

        // Engines are looked up on each request, so changes to the engine list take effect without
        // restarting.
        DomainService engineService = this.factory.get("engines");

        if (null == engineService) {
            LOGGER.error("Cannot retrieve engine service");
            throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
        }

        // With an empty filter every engine in the first page is compared, so an engine beyond
        // that page is not matched.
        Filter filter = new Filter();
        // The filter is empty and every engine returned is compared against the remote host.
        Page<JsonNode> page = engineService.getPage(null, filter);

        // An empty engine list rejects every request, since no host could be matched.
        if (null == page || !page.iterator().hasNext()) {
            LOGGER.error("No Engine found. Cannot compare hostname from the certificate");
            throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
        }

        // getRemoteHost may give a host name or an IP address, and the comparison below is a plain
        // string match against whichever it gives.
        String host = request.getRemoteHost();

        boolean matched = false;
        for (JsonNode engine : page) {
            String engineAddress = engine.path("identification").path("address").asText();
            // The match ignores case, so a remote host "Engine-1.local" matches an address
            // "engine-1.local".
            if (engineAddress.equalsIgnoreCase(host)) {
                matched = true;
                break;
            }
        }

        // If the remote host is not any engine address, throw exception.
        if (!matched) {
            LOGGER.error("Request is from an unrecognized origin");
            throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
        }

        // The manager is set only after all checks pass, and again on each successful request.
        setAuthenticationManager(http.getSharedObject(AuthenticationManager.class));

        return this.principalExtractor.extractPrincipal(cert);
    }

    @Override
    protected Object getPreAuthenticatedCredentials(final HttpServletRequest request) {
        // Returns null when the request has no certificate.
        return this.extractClientCertificate(request);
    }

    private X509Certificate extractClientCertificate(final HttpServletRequest request) {
        // This is the standard servlet attribute holding the client certificate chain.
        final X509Certificate[] certs = (X509Certificate[]) request.getAttribute("javax.servlet.request.X509Certificate");
        if (null != certs && certs.length > 0) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("X.509 client authentication certificate:" + certs[0]);
            }
            return certs[0];
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No client certificate found in request.");
            }
            return null;
        }
    }
}

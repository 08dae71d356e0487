package com.valtarex.mtp.core.generic.service;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.Future;

import org.springframework.security.core.context.SecurityContext;

/**
 * Interface for generic synchronization/asynchronization services.
 *
 */
public interface AsynchronousService {
    /**
     * Execute service execution asynchronously.
     *
     * @param serviceId
     *            service identifier
     * @param payload
     *            the service payload
     * @param securityContext
     *            security context under which this execution takes place
     */
    public void fireAndForget(String serviceId, JsonNode payload, SecurityContext securityContext);

    /**
     * Execute service execution asynchronously.
     *
     * @param serviceId
     *            service identifier
     * @param payload
     *            the service payload
     * @param securityContext
     *            security context under which this execution takes place
     * @return The result of the future as a JsonNode
     */
    public Future<JsonNode> doAsynchronously(String serviceId, JsonNode payload,
            SecurityContext securityContext);
}

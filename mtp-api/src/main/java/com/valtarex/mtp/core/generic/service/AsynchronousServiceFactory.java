package com.valtarex.mtp.core.generic.service;

/**
 * Interface for factory for generic synchronization/asynchronization services.
 *
 */
public interface AsynchronousServiceFactory {
    /**
     * Acquire the service interface for a particular service ID, so the client can execute it synchronously or
     * asynchronously.
     *
     * @param serviceId
     *            the service identifier
     * @return AsynchronousService
     */
    public AsynchronousService get(String serviceId);
}

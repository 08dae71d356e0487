package com.valtarex.mtp.core.generic.service;

/**
 * Interface for factory which returns domain service.
 *
 * @see DomainService.
 */
public interface DomainServiceFactory {
    /**
     * Checks if service for the specified type exists and if it initialized. If it is not initialized it invokes initialization process.
     *
     * @param type
     *            service identifier
     * @return true if service initialized or has been initialized, false otherwise
     */
    public boolean isAvailable(String type);

    /**
     * Checks if service for the specified type exists.
     *
     * @param type
     *            the type
     * @return true if exists, false otherwise
     */
    public boolean exists(String type);

    /**
     * Acquire domain service for the specified type.
     *
     * @param type
     *            the type
     * @return the domain service
     */
    public DomainService get(String type);
}

package com.valtarex.mtp.core.generic.service;

/**
 * Interface for in memory service.
 *
 * @see DomainService.
 */
public interface InMemoryService extends DomainService {
}

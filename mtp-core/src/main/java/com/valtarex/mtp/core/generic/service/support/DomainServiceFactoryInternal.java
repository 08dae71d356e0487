/*
 * Adds to DomainServiceFactory lookups with and without interception, removal of a cached service
 * by path, and a reset.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;

public interface DomainServiceFactoryInternal extends DomainServiceFactory {

    DomainService getInternal(String serviceType);

    DomainService getInternalNoInterception(String serviceType);

    void removeServiceFromCache(String path);

    void reset();

}

/*
 * Holds the factory used to find the domain service that a handler delegates to. The service is
 * resolved lazily from the subclass's extended path on first use and cached in a field for later
 * calls.
 */
package com.valtarex.mtp.core.module.licensing.handlers;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;

public abstract class DelegationHandler {

  protected DomainServiceFactoryInternal domainServiceFactory;
  /**
   * Null until getDelegatorService first resolves it, then reused on every later call.
   */
  private DomainService delegatorService;

  public DelegationHandler(DomainServiceFactoryInternal domainServiceFactory) {
    Assert.notNull(domainServiceFactory);
    this.domainServiceFactory = domainServiceFactory;
  }

  protected abstract String getExtendedPath();

  protected DomainService getDelegatorService() {
    // The extended path is checked on every call, even after the service is cached, so a subclass
    // returning null always fails with INTERNAL_SERVER_ERROR.
    String extendedPath =
        Optional.ofNullable(getExtendedPath())
            .orElseThrow(
                () ->
                    new MtpRuntimeException(
                        null,
                        HttpStatus.INTERNAL_SERVER_ERROR,
                        "mtp-core-licensing.api.error.extended-path-not-specified-in-handler"));
    // The delegate service is looked up once and reused afterwards.
    delegatorService =
        Optional.ofNullable(delegatorService)
            .orElseGet(() -> domainServiceFactory.getInternalNoInterception(extendedPath));

    return delegatorService;
  }
}

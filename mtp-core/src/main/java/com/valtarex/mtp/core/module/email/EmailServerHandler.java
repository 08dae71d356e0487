/*
 * Implements a before-create hook that allows at most one email server configuration. It resolves
 * the "emailserver" domain service and rejects the create when that service already reports any
 * entries; otherwise it passes the input through unchanged. The service is looked up lazily and
 * cached.
 */
package com.valtarex.mtp.core.module.email;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;
import java.util.Optional;

public class EmailServerHandler implements OnBeforeCreate {

    private DomainServiceFactory domainServiceFactory;
    private DomainService emailServerDomainService;

    /**
     * The factory is required, and a null argument fails at construction.
     */
    public EmailServerHandler(DomainServiceFactory domainServiceFactory) {
        this.domainServiceFactory = Objects.requireNonNull(domainServiceFactory);
    }

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {

        // If no service exists for the "emailserver" path, creation fails with the path included
        // in the error.
        final DomainService service = getEmailServerDomainService().orElseThrow(() ->
                new MtpCoreRuntimeException(MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH, EmailConstants.EMAIL_SERVER_SERVICE_PATH)
        );

        // Any count above zero rejects the create, which keeps the collection to a single
        // configuration entry.
        if (service.count(null) > 0) {
            throw new MtpCoreRuntimeException(MtpCoreError.EMAIL_SERVER_CONFIGURATION_ALREADY_EXISTS);
        }

        return dataIn;
    }

    private Optional<DomainService> getEmailServerDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(emailServerDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(domainServiceFactory.get(EmailConstants.EMAIL_SERVER_SERVICE_PATH));
            // When the factory returns nothing, null is cached, so the next call retries the
            // lookup.
            emailServerDomainService = optional.orElse(null);
        }
        return optional;
    }
}

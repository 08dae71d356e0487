/*
 * Shared lookups that notification handlers chain in order. First, a contact reference
 * {servicepath, property, value} is turned into one record. Next, the first resolver that accepts
 * that record expands it into contact nodes. The users domain service is also available, fetched
 * lazily and cached. All three dependencies are required to be non-null at construction, so a
 * missing bean fails at startup rather than on the first command.
 */
package com.valtarex.mtp.core.module.command.handlers;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.command.CommandConstants;
import com.valtarex.mtp.core.module.command.util.ContactResolver;
import com.valtarex.mtp.core.module.registry.RegistryService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * 
 * Base Class for all Handlers that handle Notifications
 * 
 * It provides a set of utility methods used by a notification handler.
 *
 */
public class NotificationBaseCommandHandler {
    
    /**
     * These fields are protected so subclasses can reach other services, such as the registry's
     * global settings or extra domain services.
     */
    protected DomainServiceFactory domainServiceFactory;
    protected RegistryService registryService;
    protected Collection<ContactResolver> contactResolvers;
    /**
     * Stays null until getUserDomainServiceOrFail first succeeds, and is then reused.
     */
    private DomainService userDomainService;
    
    public NotificationBaseCommandHandler(DomainServiceFactory domainServiceFactory,
                                           RegistryService registryService,
                                           Collection<ContactResolver> contactResolvers) {
        this.domainServiceFactory = Objects.requireNonNull(domainServiceFactory);
        this.registryService = Objects.requireNonNull(registryService);
        this.contactResolvers = Objects.requireNonNull(contactResolvers);
    }
    
    /**
     * Example: {"servicepath":"users","property":"username","value":"jdoe"} yields the first users
     * record whose username equals "jdoe". An unknown service path yields an empty Optional, so
     * the reference is silently dropped. A missing property or value becomes an empty string in
     * the criteria.
     */
    protected Optional<JsonNode> loadContactHolder(JsonNode contact) {
        final String servicePath = contact.path("servicepath").asText();
        if(domainServiceFactory.exists(servicePath)) {
            final String property = contact.path("property").asText();
            final String value = contact.path("value").asText();

            final Criteria criteria = Criteria.where(property).is(value);
            
            // Only the first match is kept, even if the criteria matches several records.
            return QueryResultHelper.stream(domainServiceFactory.get(servicePath), Filter.create(criteria.getCriteriaObject().toString()))
                                    .findFirst();
        }
        
        return Optional.empty();
    }
    
    /**
     * Only the first resolver that accepts the holder is used, so the collection's iteration order
     * decides between resolvers that overlap. If no resolver accepts it, the result is an empty
     * stream. The cast narrows the wildcard stream type produced by map.
     */
    protected Stream<JsonNode> resolveContacts(JsonNode contactHolder) {
        return (Stream<JsonNode>) contactResolvers.stream()
                               .filter(resolver -> resolver.accept(contactHolder))
                               .findFirst()
                               .<Stream<? extends JsonNode>>map(resolver -> resolver.resolve(contactHolder).stream())
                               .orElseGet(() -> Stream.empty());
    }
    
    /**
     * The service is cached only after the factory returns one. A null from the factory throws
     * SERVICE_DEFINITION_NOT_FOUND_FOR_PATH naming "users" and leaves the field null, so the next
     * call asks the factory again.
     */
    protected DomainService getUserDomainServiceOrFail() {
        userDomainService = Optional.ofNullable(userDomainService)
                .orElseGet(() -> Optional.ofNullable(domainServiceFactory.get("users"))
                .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH, "users")));
        
        return userDomainService;
    }
    
    /**
     * Passing false gives a sequential stream, which lets JSON arrays and other Iterables feed the
     * lookup pipelines in order.
     */
    protected <T> Stream<T> sequentialStream(Iterable<T> iterable) {
        return StreamSupport.stream(iterable.spliterator(), false);
    }
}

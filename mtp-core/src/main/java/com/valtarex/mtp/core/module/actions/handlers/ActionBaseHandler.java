/*
 * Base for the action and action-set handlers: it keeps the domain-service and metadata
 * dependencies and resolves the Action, ActionSet and CommandAction domain services lazily. Each
 * getter asks the metadata service for the model type's service configuration, then asks the
 * factory for the service at that configuration's path. It caches the result in a protected field,
 * so later calls skip the lookup. getNotExistIds uses the Action service to find which of the
 * given IDs have no stored document. Subclasses rely on it to strip dangling IDs from action sets.
 */
package com.valtarex.mtp.core.module.actions.handlers;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.Assert;

public abstract class ActionBaseHandler {

    protected DomainServiceFactory domainServiceFactory;

    protected MetaDataDefinitionService metaDataDefinitionService;

    /**
     * Caches for the lazy getters below. Null means "not resolved yet", so a lookup that failed is
     * simply tried again on the next call.
     */
    protected DomainService actionDomainService;
    protected DomainService actionSetDomainService;
    protected DomainService commandActionDomainService;
    /**
     * JSON key of the action ID in messages, and the detail passed with missing-parameter errors.
     */
    protected static final String OPERATION_ACTION_ID = "actionId";

    /**
     * Creates a new handler instance.
     * 
     * @param domainServiceFactory
     *            domain service factory.
     * @param metaDataDefinitionService
     *            metadata definition service.
     */
    public ActionBaseHandler(DomainServiceFactory domainServiceFactory,
            MetaDataDefinitionService metaDataDefinitionService) {
        // Spring's Assert.notNull throws IllegalArgumentException, so a handler can never be built
        // without both dependencies.
        Assert.notNull(domainServiceFactory);
        Assert.notNull(metaDataDefinitionService);

        this.domainServiceFactory = domainServiceFactory;
        this.metaDataDefinitionService = metaDataDefinitionService;
    }

    /**
     * Returns the given action IDs that have no stored action.
     * 
     * @param actions
     *            action IDs to check.
     * @return IDs without a matching action, or an empty set.
     */
    protected Set<String> getNotExistIds(Set<String> actions) {

        // A null or empty input skips the query entirely and falls through to the empty result.
        if (CollectionUtils.isNotEmpty(actions)) {
            // One "_id equals" criterion per ID, joined with $or below. For example, {"a","b"}
            // matches documents whose _id is "a" or "b".
            Criteria[] criterias = actions.stream().map(id -> Criteria.where("_id").is(id)).toArray(Criteria[]::new); //$NON-NLS-1$
            Criteria criteria = newCriteria().orOperator(criterias);

            // Streams every matching action and keeps only its _id text. If no Action service is
            // defined, the call fails with SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE.
            Set<String> existentActionIds = getActionDomainService()
                    .map(service -> QueryResultHelper.stream(service, Filter.create(criteria.getCriteriaObject().toString()))
                            .map(node -> node.path("_id").asText()) //$NON-NLS-1$
                            .collect(Collectors.toSet()))
                            .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "Action")); //$NON-NLS-1$

            // Guava's difference is a live view of input IDs absent from the store. Input {a,b,c}
            // with stored {a,c} gives {b}, which is then copied into a HashSet.
            Sets.SetView<String> difference = Sets.difference(actions, existentActionIds);

            if (!difference.isEmpty()) {
                return new HashSet<>(difference);
            }
        }
        return Collections.emptySet();
    }
    
    /**
     * Creates a new sequential stream from the given iterable.
     * 
     * @param iterable
     *            iterable.
     * @param <T>
     *            iterable type.
     * @return sequential stream.
     */
    protected <T> Stream<T> sequentialStream(Iterable<T> iterable) {
        // The false flag requests a sequential, not parallel, stream.
        return StreamSupport.stream(iterable.spliterator(), false);
    }

    /**
     * Creates a new criteria.
     * 
     * @return new criteria.
     */
    protected Criteria newCriteria() {
        return new Criteria();
    }

    /**
     * Resolves and caches the service. When the metadata service has no ActionSet definition, this
     * returns empty and the field stays null.
     */
    protected Optional<DomainService> getActionSetDomainService() {
       Optional<DomainService> optional = Optional.ofNullable(actionSetDomainService);
       if (!optional.isPresent()) {
           optional = Optional.ofNullable(metaDataDefinitionService.getServiceByModelType("ActionSet")) //$NON-NLS-1$
                   .map(schema -> domainServiceFactory.get(schema.getServiceConfiguration().getPath()));
           actionSetDomainService = optional.orElse(null);
       }
       return optional; 
    }

    protected  Optional<DomainService> getCommandActionDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(commandActionDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(metaDataDefinitionService.getServiceByModelType("CommandAction")) //$NON-NLS-1$
                    .map(schema -> domainServiceFactory.get(schema.getServiceConfiguration().getPath()));
            commandActionDomainService = optional.orElse(null);
        }
        return optional;
     }
    
    /**
     * Same lazy lookup as above, for the "Action" model type. The handlers use it to validate
     * action IDs.
     */
    protected Optional<DomainService> getActionDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(actionDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(metaDataDefinitionService.getServiceByModelType("Action")) //$NON-NLS-1$
                    .map(schema -> domainServiceFactory.get(schema.getServiceConfiguration().getPath()));
            actionDomainService = optional.orElse(null);
        }
        return optional;
    }

}

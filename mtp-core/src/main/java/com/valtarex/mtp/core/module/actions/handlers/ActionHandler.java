/*
 * Reacts to Action documents after they are deleted or queried, and runs an action on request.
 * After a delete, every action set listing the deleted ID is rewritten without it, and a message
 * is published on the "action-deleted" topic if that topic exists. After a query, the
 * classification of each action, and the name of built-in actions, is localized in place. A custom
 * action validates the ID against the Action store and hands it to the executor in fire-and-forget
 * mode.
 */
package com.valtarex.mtp.core.module.actions.handlers;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.actions.execution.ActionExecutor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;

/**
 * Action handler.
 */
public class ActionHandler extends ActionBaseHandler implements OnAfterDelete, OnAfterQuery, OnExecuteCustomAction {

    private TafI18n tafI18n;

    /**
     * Lazily resolved by getTopicDomainService; stays null if no "topics" service exists.
     */
    private DomainService topicDomainService;

    private GenericRepositoryFactory genericRepositoryFactory;

    /**
     * Built once in the constructor. It selects the topic document named "action-deleted".
     */
    private Filter topicFilter;

    private ActionExecutor actionExecutor;

    private static final String ACTION_DELETED_TOPIC_NAME = "action-deleted"; //$NON-NLS-1$

    /**
     * Creates a new handler instance.
     * 
     * @param domainServiceFactory
     *            domain service factory.
     * @param genericRepositoryFactory
     *            generic repository factory.
     * @param tafI18n
     *            i18n provider.
     * @param actionExecutor
     *            action executor.
     */
    public ActionHandler(DomainServiceFactory domainServiceFactory,
            GenericRepositoryFactory genericRepositoryFactory, MetaDataDefinitionService metaDataDefinitionService,
            TafI18n tafI18n, ActionExecutor actionExecutor) {
        super(domainServiceFactory, metaDataDefinitionService);
        this.genericRepositoryFactory = genericRepositoryFactory;
        this.tafI18n = Objects.requireNonNull(tafI18n);
        this.actionExecutor = Objects.requireNonNull(actionExecutor);
        // The criteria is rendered to its JSON text because Filter.create takes a string.
        Criteria criteria = Criteria.where("name").is(ACTION_DELETED_TOPIC_NAME); //$NON-NLS-1$
        topicFilter = Filter.create(criteria.getCriteriaObject().toString());
    }

    /**
     * The delete hook returns its input unchanged. Set cleanup runs before the deletion is
     * published.
     */
    @Override
    public JsonNode onAfterDelete(JsonNode dataIn) {
        // Remove action from all action sets context.
        removeActionFromSets(dataIn.path("_id").asText()); //$NON-NLS-1$
        getTopicDomainService().ifPresent(service -> publishActionDeletion(service, dataIn));
        return dataIn;
    }

    /**
     * Removes the action ID from all action set contexts.
     * 
     * @param actionId
     *            action id.
     */
    private void removeActionFromSets(String actionId) {
        // Against an array field, Mongo equality matches any set whose "actions" array contains
        // this ID.
        Criteria criteria = Criteria.where("actions").is(actionId); //$NON-NLS-1$
        // Pages through every matching set using ActionSetHandler.stream. If there is no
        // "actionsets" repository, no set is touched.
        Stream<JsonNode> sets = getActionSetRepository()
                .map(repository -> ActionSetHandler.stream(repository, Filter.create(criteria.getCriteriaObject().toString())))
                .orElse(Stream.empty());

        // Only object nodes can be edited in place, so any other node type is skipped.
        sets.filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast).forEach(set -> removeActionFromSet(set));
    }

    private Optional<GenericRepository> getActionSetRepository() {
        return Optional.ofNullable(genericRepositoryFactory.getGenericRepositoryByPath("actionsets"));//$NON-NLS-1$
    }

    /**
     * Removes the action id from a set and persists the set.
     * 
     * @param set
     *            action set.
     */
    private void removeActionFromSet(ObjectNode set) {
        // A set without an "actions" field fails with ACTION_MISSING_PARAMETER.
        JsonNode actions = Optional.ofNullable(set.get("actions")).orElseThrow( //$NON-NLS-1$
                () -> new MtpCoreRuntimeException(MtpCoreError.ACTION_MISSING_PARAMETER, OPERATION_ACTION_ID));
        Set<String> actionIds = sequentialStream(actions).map(JsonNode::asText).collect(Collectors.toSet());

        // This removes every ID with no stored action, not just the deleted one. Because the hook
        // runs after the delete, the deleted ID is among them.
        Set<String> notExistIds = getNotExistIds(actionIds);

        // The array is scanned again for each missing ID, and the iterator removes every
        // occurrence. For actions [a,b,a] with a missing, the result is [b].
        for (String notExistedId : notExistIds) {
            Iterator<JsonNode> it = set.withArray("actions").iterator(); //$NON-NLS-1$
            while (it.hasNext()) {
                JsonNode node = it.next();
                if (node.asText().equals(notExistedId)) {
                    it.remove();
                }
            }
        }
        // The set is saved through the ActionSet service whether or not anything was removed.
        getActionSetDomainService().ifPresent(service -> service.putUpdate(set.path("_id").asText(), set)); //$NON-NLS-1$
    }

    /**
     * Tries to publish action deletion message.
     * 
     * @param service
     *            domain service.
     * @param dataIn
     *            data in.
     */
    private void publishActionDeletion(DomainService service, JsonNode dataIn) {
        // Tries to find only the first item.
        QueryResultHelper.findFirst(service, topicFilter)
                .ifPresent(topic -> service.executeAction(topic.path("_id").asText(), "publish", dataIn)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public JsonNode onAfterQuery(JsonNode dataIn) {
        // For a result list, each element with a non-blank classification is localized in place.
        // The same array is returned.
        if (dataIn.isArray()) {
            sequentialStream(dataIn)
                    .filter(node -> StringUtils.isNotBlank(node.path("classification").asText())) //$NON-NLS-1$
                    .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast)
                    .forEach(this::localizeAction);
        } else {
            // For a single result, the same check applies; a null input is returned as is.
            Optional.ofNullable(dataIn).filter(node -> StringUtils.isNotBlank(node.path("classification").asText())) //$NON-NLS-1$
                    .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast)
                    .ifPresent(this::localizeAction);
        }
        return dataIn;
    }

    @Override
    public JsonNode onExecuteCustomAction(JsonNode dataIn) {
        // A null input gives BAD_REQUEST. A missing "id" becomes "" and is rejected by the lookup
        // below.
        String id = Optional.ofNullable(dataIn).map(node -> node.path("id").asText()) //$NON-NLS-1$
                .orElseThrow(() -> new MtpCoreRuntimeException(HttpStatus.BAD_REQUEST, null));

        DomainService actionDomainService = getActionDomainService().orElseThrow(
                () -> new MtpCoreRuntimeException(MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "Action")); //$NON-NLS-1$
        // Validate action ID along database.
        Optional.ofNullable(actionDomainService.getById(id, null))
                .orElseThrow(() -> new MtpCoreRuntimeException(HttpStatus.BAD_REQUEST, null));

        // The action is started without waiting for it, and the request gets no response body.
        actionExecutor.executeFireAndForget(id, dataIn.path("parameter")); //$NON-NLS-1$
        return null;
    }

    /**
     * Localize action classification and its name.
     * 
     * @param action
     *            action item.
     */
    private ObjectNode localizeAction(ObjectNode action) {
        // The localized classification goes into a separate "displayClassification" field, so
        // "classification" keeps its key.
        action.put("displayClassification", tafI18n.getString(action.path("classification").asText())); //$NON-NLS-1$ //$NON-NLS-2$
        // Only built-in actions have their stored name replaced by its localized text.
        if (action.path("builtIn").asBoolean()) { //$NON-NLS-1$
            action.put("name", tafI18n.getString(action.path("name").asText())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return action;
    }

    /**
     * Unlike the base getters, this looks the service up directly by the path "topics", not
     * through metadata.
     */
    protected Optional<DomainService> getTopicDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(topicDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(domainServiceFactory.get("topics")); //$NON-NLS-1$
            topicDomainService = optional.orElse(null);
        }
        return optional;
    }

}

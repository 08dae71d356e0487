/*
 * Maintains action-set documents. Before a create or update, it drops any listed action ID with no
 * stored action. After a query, it localizes built-in set names and adds the distinct command
 * programmatic names of the listed actions. It also supplies a static helper that reads every page
 * of a repository query into one stream. Topic messages are returned unchanged.
 */
package com.valtarex.mtp.core.module.actions.handlers;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.handlers.OnTopicMessage;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Action set handler.
 */
public class ActionSetHandler extends ActionSetBaseHandler implements OnBeforeCreate, OnBeforeUpdate, OnTopicMessage, OnAfterQuery {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActionSetHandler.class);

    private TafI18n tafI18n;

    /**
     * Creates a new handler instance.
     * 
     * @param domainServiceFactory
     *            domain service factory.
     * @param tafI18n
     *            i18n provider.
     * @param metaDataDefinitionService
     *            metadata definition service.
     * @param genericRepositoryFactory
     *            generic repository factory.
     */
    public ActionSetHandler(DomainServiceFactory domainServiceFactory, TafI18n tafI18n,
            MetaDataDefinitionService metaDataDefinitionService, GenericRepositoryFactory genericRepositoryFactory) {
        super(domainServiceFactory, metaDataDefinitionService, genericRepositoryFactory);
        this.tafI18n = Objects.requireNonNull(tafI18n);
    }

    /**
     * Removes non existent action ID from the action set context.
     */
    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        // Create and update share one cleanup, so a set is never saved with dangling IDs.
        return removeNonExistentActionId(dataIn);
    }

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        return removeNonExistentActionId(dataIn);
    }

    /**
     * Remove non existent action ID from the action set context.
     * 
     * @param dataIn
     *            input data.
     */
    public JsonNode removeNonExistentActionId(JsonNode dataIn) {

        // Input without an "actions" field fails with ACTION_MISSING_PARAMETER.
        JsonNode actions = Optional.ofNullable(dataIn.get("actions")).orElseThrow( //$NON-NLS-1$
                () -> new MtpCoreRuntimeException(MtpCoreError.ACTION_MISSING_PARAMETER, OPERATION_ACTION_ID));
        // Collecting into a set means each ID is checked against the store only once.
        Set<String> actionIds = sequentialStream(actions).map(JsonNode::asText).collect(Collectors.toSet());

        Set<String> notExistIds = getNotExistIds(actionIds);

        // Every occurrence of each missing ID is removed. Stored {a,c} with input [a,b,c,b] leaves
        // [a,c].
        for (String notExistedId : notExistIds) {
            Iterator<JsonNode> it = dataIn.withArray("actions").iterator(); //$NON-NLS-1$
            while (it.hasNext()) {
                JsonNode node = it.next();
                if (node.asText().equals(notExistedId)) {
                    it.remove();
                }
            }
        }
        return dataIn;
    }
    
    

    @Override
    public JsonNode onMessage(JsonNode message) {
        return message;
    }

    /**
     * Creates a stream over the generic repository items using the given filter.
     * 
     * @param repository
     *            generic repository.
     * @param filter
     *            filter to be used.
     */
    public static Stream<JsonNode> stream(GenericRepository repository, Filter filter) {
        // The first request uses nextPageable() of an empty placeholder page. Each following
        // request uses the page just read, and the loop stops when a page reports no next page.
        boolean hasNext = true;
        Page<JsonNode> page = new PageImpl<JsonNode>(Lists.newArrayListWithCapacity(0));
        Stream<JsonNode> result = Stream.empty();

        do {
            page = repository.findAll(page.nextPageable(), filter);
            // Page content is already loaded when it is concatenated, so every page is fetched
            // before the stream is returned.
            result = Stream.concat(result, StreamSupport.stream(page.spliterator(), false));
            hasNext = page.hasNext();
        } while (hasNext);

        return result;
    }

    @Override
    public JsonNode onAfterQuery(JsonNode dataIn) {
        LOGGER.debug("ActionSetHandler.onAfterQuery called."); //$NON-NLS-1$

        // Resolved once per call, so a missing Action service fails the whole query result, even
        // if no set lists any actions.
        DomainService actionDomainService = getActionDomainService().orElseThrow(
                () -> new MtpCoreRuntimeException(MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, "Action")); //$NON-NLS-1$

        if (dataIn.isArray()) {

            for (int i = 0; i < dataIn.size(); i++) {
                // Elements are cast to ObjectNode, so each result item is expected to be an
                // object.
                processSingleNode(actionDomainService, (ObjectNode) dataIn.get(i));
            }
        } else {
            processSingleNode(actionDomainService, (ObjectNode) dataIn);
        }
        return dataIn;
    }

    private void processSingleNode(DomainService actionDomainService, ObjectNode dataIn) {

        // Built-in sets have their stored name replaced by its localized text.
        if (dataIn.path("builtIn").asBoolean()) { //$NON-NLS-1$
            dataIn.put("name", tafI18n.getString(dataIn.path("name").asText())); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // A missing or non-array "actions" field is treated as empty, and then no
        // "commandProgrammaticNames" field is added.
        ArrayNode actions = Optional.ofNullable(dataIn.get("actions")).filter(ArrayNode.class::isInstance) //$NON-NLS-1$
                .map(ArrayNode.class::cast).orElseGet(JsonUtil::createArrayNode);

        if (actions.size() > 0) {

            // One "_id equals" criterion per listed action, joined with $or to fetch them in a
            // single query.
            Criteria[] criterias = sequentialStream(actions).map(node -> node.asText()).map(id -> Criteria.where("_id").is(id)) //$NON-NLS-1$
                    .toArray(Criteria[]::new);
            Criteria criteria = newCriteria().orOperator(criterias);

            // Actions without the field are skipped and duplicates are dropped. Actions a and b
            // both with command "X" give ["X"].
            ArrayNode commandProgNamesArray = QueryResultHelper
                    .stream(actionDomainService, Filter.create(criteria.getCriteriaObject().toString()))
                    .filter(node -> node.has("commandProgrammaticName")) //$NON-NLS-1$
                    .map(node -> node.get("commandProgrammaticName").asText()) //$NON-NLS-1$
                    .distinct()
                    .collect(JsonUtil::createArrayNode, ArrayNode::add, ArrayNode::addAll);
            // Replaces any existing value of the field on the returned node.
            dataIn.set("commandProgrammaticNames", commandProgNamesArray); //$NON-NLS-1$
        }
    }
}

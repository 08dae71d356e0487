package com.valtarex.taf.plugin.rdum.commons.utils;

import com.valtarex.mtp.commons.json.ProjectionUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.util.StringUtils;

/**
 * Helper provides the commons APIs to process the GDD entities.
 */
public final class DomainServiceHelper {

    private DomainServiceHelper() {
        // prevent this class to be instantiated.
    }

    /**
     * Builds one equality condition and renders it as the query string that the string overloads
     * take. The value is compared as a string, so it matches only fields stored as that exact
     * string. A null value produces a null comparison, which in MongoDB also matches documents
     * where the field is missing. The get, count, exists and delete methods built on this method
     * then reach those documents too.
     */
    private static String propertyQuery(String name, String value) {
        return Criteria.where(name).is(value).getCriteriaObject().toString();
    }

    /**
     * Gets one object by filter from specified service.
     *
     * @param factory     the service factory.
     * @param serviceName service name
     * @param filter      the filter to query.
     * @return one object
     */
    public static JsonNode getOneByFilter(DomainServiceFactory factory, String serviceName, Filter filter) {
        // Resolves the service by name and delegates; every factory overload in this class follows
        // this pattern.
        return getOneByFilter(factory.get(serviceName), filter);
    }

    /**
     * Gets one object by filter from specified service.
     *
     * @param service the service.
     * @param filter  the filter to query.
     * @return one object
     */
    public static JsonNode getOneByFilter(DomainService service, Filter filter) {

        // A null service yields null, the same result as no match.
        if (null != service) {
            // One element of page 0 is enough. With several matches, which one comes back depends
            // on the order in which the service returns them.
            Page<JsonNode> page = service.getPage(new PageRequest(0, 1), filter);
            return page.hasContent() ? page.getContent().get(0) : null;
        }

        return null;


    }

    /**
     * Gets all objects by filter from specified service.
     *
     * @param factory     the service factory.
     * @param serviceName service name
     * @param filter      the filter to query.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByFilter(DomainServiceFactory factory, String serviceName, Filter filter) {
        return getAllByFilter(factory.get(serviceName), filter);
    }

    /**
     * Gets all objects by filter from specified service.
     *
     * @param service the service.
     * @param filter  the filter to query.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByFilter(DomainService service, Filter filter) {

        List<JsonNode> dataOut = new ArrayList<>();

        // Unlike getOneByFilter, there is no null check here, so the service must not be null.
        // Every match is held in memory at once.
        service.forEach(filter, dataOut::add);

        return dataOut;
    }

    /**
     * Gets one object by query string from specified service.
     *
     * @param factory         the service factory.
     * @param serviceName     service name
     * @param queryString     the query string.
     * @param fieldsToInclude the results contains only the provided fields.
     * @return one object
     */
    public static JsonNode getOneByQuery(DomainServiceFactory factory, String serviceName, String queryString,
                                         String... fieldsToInclude) {
        return getOneByQuery(factory.get(serviceName), queryString, fieldsToInclude);
    }

    /**
     * Gets one object by query string from specified service.
     *
     * @param factory     the service factory.
     * @param serviceName service name
     * @param queryString the query string.
     * @return one object
     */
    public static JsonNode getOneByQuery(DomainServiceFactory factory, String serviceName, String queryString) {
        return getOneByQuery(factory.get(serviceName), queryString);
    }

    /**
     * Gets one object by query string from specified service.
     *
     * @param service         the service.
     * @param queryString     the query string.
     * @param fieldsToInclude the results contains only the provided fields.
     * @return one object
     */
    public static JsonNode getOneByQuery(DomainService service, String queryString, String... fieldsToInclude) {

        Filter filter = Filter.create(queryString);
        filter.setPropertyNames(ProjectionUtil.includeFields(fieldsToInclude));

        return getOneByFilter(service, filter);
    }

    /**
     * Gets one object by query string from specified service.
     *
     * @param service     the service.
     * @param queryString the query string.
     * @return one object
     */
    public static JsonNode getOneByQuery(DomainService service, String queryString) {

        // Calls that pass no field names bind to this fixed-arity overload rather than the varargs
        // one, so no projection is set and whole entities come back.
        Filter filter = Filter.create(queryString);

        return getOneByFilter(service, filter);
    }


    /**
     * Gets one object by query from specified service.
     *
     * @param factory         the service factory.
     * @param serviceName     service name
     * @param query           the query .
     * @param fieldsToInclude the results contains only the provided fields.
     * @return one object
     */
    public static JsonNode getOneByQuery(DomainServiceFactory factory, String serviceName, Query query,
                                         String... fieldsToInclude) {
        return getOneByQuery(factory.get(serviceName), query, fieldsToInclude);
    }

    /**
     * Gets one object by query from specified service.
     *
     * @param factory     the service factory.
     * @param serviceName service name
     * @param query       the query .
     * @return one object
     */
    public static JsonNode getOneByQuery(DomainServiceFactory factory, String serviceName, Query query) {
        return getOneByQuery(factory.get(serviceName), query);
    }

    /**
     * Gets one object by query from specified service.
     *
     * @param service         the service.
     * @param query           the query.
     * @param fieldsToInclude the results contains only the provided fields.
     * @return one object
     */
    public static JsonNode getOneByQuery(DomainService service, Query query, String... fieldsToInclude) {
        // Only the criteria part of the Query is converted. Sort, skip, limit and any field
        // projection set on the Query are not carried over, so fields must be passed through
        // fieldsToInclude instead. The same holds for every Query overload in this class.
        return getOneByQuery(service, query.getQueryObject().toString(), fieldsToInclude);

    }

    /**
     * Gets one object by query from specified service.
     *
     * @param service the service.
     * @param query   the query.
     * @return one object
     */
    public static JsonNode getOneByQuery(DomainService service, Query query) {
        return getOneByQuery(service, query.getQueryObject().toString());

    }


    /**
     * Gets one object by key value pair of standard properties (name, systemName, serialNumber, etc) from specified
     * service.
     *
     * @param factory         the service factory.
     * @param serviceName     service name.
     * @param name            the field name.
     * @param value           the field value.
     * @param fieldsToInclude the results contains only the provided fields.
     * @return one object
     */
    public static JsonNode getOneByProperty(DomainServiceFactory factory, String serviceName, String name, String
            value, String... fieldsToInclude) {
        return getOneByProperty(factory.get(serviceName), name, value, fieldsToInclude);
    }


    /**
     * Gets one object by key value pair of standard properties (name, systemName, serialNumber, etc) from specified
     * service.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param name        the field name.
     * @param value       the field value.
     * @return one object
     */
    public static JsonNode getOneByProperty(DomainServiceFactory factory, String serviceName, String name, String
            value) {
        return getOneByProperty(factory.get(serviceName), name, value);
    }

    /**
     * Gets one object by key value pair of standard properties (name, systemName, serialNumber, etc) from specified
     * service.
     *
     * @param service         the service.
     * @param name            the field name.
     * @param value           the field value.
     * @param fieldsToInclude the results contains only the provided fields.
     * @return one object
     */
    public static JsonNode getOneByProperty(DomainService service, String name, String value, String... fieldsToInclude) {
        String queryString = propertyQuery(name, value);
        return getOneByQuery(service, queryString, fieldsToInclude);
    }

    /**
     * Gets one object by key value pair of standard properties (name, systemName, serialNumber, etc) from specified
     * service.
     *
     * @param service the service.
     * @param name    the field name.
     * @param value   the field value.
     * @return one object
     */
    public static JsonNode getOneByProperty(DomainService service, String name, String value) {
        String queryString = propertyQuery(name, value);
        return getOneByQuery(service, queryString);
    }


    /**
     * Gets the id of matched entity from specified service.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param queryString the query string.
     * @return entity's id
     */
    public static String getIdByQuery(DomainServiceFactory factory, String serviceName, String queryString) {
        return getIdByQuery(factory.get(serviceName), queryString);
    }

    /**
     * Gets the id of matched entity from specified service.
     *
     * @param service     the service.
     * @param queryString the query string.
     * @return entity's id
     */
    public static String getIdByQuery(DomainService service, String queryString) {

        JsonNode node = getOneByQuery(service, queryString, "_id");

        // Projecting on "_id" alone fetches only the id. The entity is assumed to carry _id: if
        // the returned node has none, get returns null and asText throws a NullPointerException.
        return node == null ? null : node.get("_id").asText();
    }

    /**
     * Gets the id of matched entity from specified service.
     *
     * @param service the service.
     * @param query   the query .
     * @return entity's id
     */
    public static String getIdByQuery(DomainService service, Query query) {
        return getIdByQuery(service, query.getQueryObject().toString());
    }


    /**
     * Gets the id of matched entity by key value pair of standard properties (name, systemName, serialNumber, etc) from
     * specified service.
     *
     * @param service   the service.
     * @param fieldName the field name.
     * @param name      the field value.
     * @return entity's id
     */
    public static String getIdByProperty(DomainService service, String fieldName, String name) {
        String queryString = propertyQuery(fieldName, name);
        return getIdByQuery(service, queryString);
    }

    /**
     * Gets certain number of objects by query with paging.
     *
     * @param factory         the service factory.
     * @param serviceName     service name
     * @param queryString     the query
     * @param pageable        the paging options.
     * @param fieldsToInclude the results contains only the provided fields.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getMultiByQueryAndPage(DomainServiceFactory factory, String serviceName, String
            queryString, Pageable pageable, String... fieldsToInclude) {

        return getMultiByQueryAndPage(factory.get(serviceName), queryString, pageable, fieldsToInclude);
    }

    /**
     * Gets certain number of objects by query with paging.
     *
     * @param factory     the service factory.
     * @param serviceName service name
     * @param queryString the query
     * @param pageable    the paging options.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getMultiByQueryAndPage(DomainServiceFactory factory, String serviceName, String
            queryString, Pageable pageable) {

        return getMultiByQueryAndPage(factory.get(serviceName), queryString, pageable);
    }


    /**
     * Gets certain number of objects by query with paging.
     *
     * @param service         the service.
     * @param queryString     the query
     * @param pageable        the paging options.
     * @param fieldsToInclude the results contains only the provided fields.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getMultiByQueryAndPage(DomainService service, String queryString,
                                                        Pageable pageable, String... fieldsToInclude) {
        Filter filter = Filter.create(queryString);
        filter.setPropertyNames(ProjectionUtil.includeFields(fieldsToInclude));

        Page<JsonNode> page = service.getPage(pageable, filter);

        // The list from a non-empty page is read-only, while the empty case returns a new mutable
        // list. Callers must not rely on being able to add to the result.
        return page.hasContent() ? page.getContent() : new ArrayList<>();
    }

    /**
     * Gets certain number of objects by query with paging.
     *
     * @param service     the service.
     * @param queryString the query
     * @param pageable    the paging options.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getMultiByQueryAndPage(DomainService service, String queryString,
                                                        Pageable pageable) {
        Filter filter = Filter.create(queryString);

        Page<JsonNode> page = service.getPage(pageable, filter);

        return page.hasContent() ? page.getContent() : new ArrayList<>();
    }


    /**
     * Gets certain number of objects by query with paging.
     *
     * @param service         the service.
     * @param queryString     the query
     * @param size            the page size.
     * @param fieldsToInclude the results contains only the provided fields.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getMultiByQueryAndPage(DomainService service, String queryString, int size,
                                                        String... fieldsToInclude) {
        // Always asks for the first page. PageRequest rejects a size below 1 with an
        // IllegalArgumentException, so 0 cannot be used to mean no limit.
        PageRequest page = new PageRequest(0, size);
        return getMultiByQueryAndPage(service, queryString, page, fieldsToInclude);
    }

    /**
     * Gets certain number of objects by query with paging.
     *
     * @param service     the service.
     * @param queryString the query
     * @param size        the page size.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getMultiByQueryAndPage(DomainService service, String queryString, int size) {
        PageRequest page = new PageRequest(0, size);
        return getMultiByQueryAndPage(service, queryString, page);
    }

    /**
     * Gets one object by key value pair of standard properties (name, systemName, serialNumber, etc) from specified
     * service.
     *
     * @param service         the service.
     * @param name            the field name.
     * @param value           the field value.
     * @param pageable        the paging options.
     * @param fieldsToInclude the results contains only the provided fields.
     * @return one object
     */
    public static JsonNode getTopOneByPropertyAndPage(DomainService service, String name, String value,
                                                      Pageable pageable, String... fieldsToInclude) {
        String queryString = propertyQuery(name, value);
        // only get 1
        List<JsonNode> queryResult = getMultiByQueryAndPage(service, queryString, pageable, fieldsToInclude);

        // The first element of the requested page is returned, not the first of the whole result.
        // With PageRequest(2, 10) this is the 21st match. A page past the end gives null.
        return !queryResult.isEmpty() ? queryResult.get(0) : null;
    }

    /**
     * Gets one object by key value pair of standard properties (name, systemName, serialNumber, etc) from specified
     * service.
     *
     * @param service  the service.
     * @param name     the field name.
     * @param value    the field value.
     * @param pageable the paging options.
     * @return one object
     */
    public static JsonNode getTopOneByPropertyAndPage(DomainService service, String name, String value, Pageable
            pageable) {
        String queryString = propertyQuery(name, value);
        // only get 1
        List<JsonNode> queryResult = getMultiByQueryAndPage(service, queryString, pageable);

        return !queryResult.isEmpty() ? queryResult.get(0) : null;
    }

    /**
     * Gets all entities from one service, and executes the call back method on the matched entities one by one.
     *
     * @param service         the service.
     * @param fieldsToInclude the results contains only the provided fields..
     * @param consumer        the call back method on each matched entity.
     */
    public static void execute(DomainService service, Consumer<JsonNode> consumer, String... fieldsToInclude) {
        // An empty Filter carries no criteria, so every entity of the service is visited. Only the
        // projection narrows what the consumer receives.
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields(fieldsToInclude));
        service.forEach(filter, consumer);
    }

    /**
     * Gets all entities from one service, and executes the call back method on the matched entities one by one.
     *
     * @param factory         the service factory.
     * @param serviceName     service name.
     * @param fieldsToInclude the results contains only the provided fields.
     * @param consumer        the call back method on each matched entity.
     */
    public static void execute(DomainServiceFactory factory, String serviceName, Consumer<JsonNode> consumer, String...
            fieldsToInclude) {
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields(fieldsToInclude));
        // Builds the filter itself instead of delegating to the service overload, so both
        // overloads have to be kept in step.
        factory.get(serviceName).forEach(filter, consumer);
    }

    /**
     * Gets the matched entities from one service by query string, and executes the call back method on the matched
     * entities one by one.
     *
     * @param factory         the service factory.
     * @param serviceName     service name.
     * @param queryString     the query string.
     * @param fieldsToInclude the result contains only the provided fields.
     * @param consumer        the call back method on each matched entity.
     */
    public static void executeByQuery(DomainServiceFactory factory, String serviceName, String queryString,
                                      Consumer<JsonNode> consumer, String... fieldsToInclude) {
        executeByQuery(factory.get(serviceName), queryString, consumer, fieldsToInclude);
    }


    /**
     * Gets the matched entities from one service by query string, and executes the call back method on the matched
     * entities one by one.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param queryString the query string.
     * @param consumer    the call back method on each matched entity.
     */
    public static void executeByQuery(DomainServiceFactory factory, String serviceName, String queryString,
                                      Consumer<JsonNode> consumer) {
        executeByQuery(factory.get(serviceName), queryString, consumer);
    }

    /**
     * Gets the matched entities from one service by query string, and executes the call back method on the matched .
     *
     * @param service         the service.
     * @param queryString     the query string.
     * @param fieldsToInclude the result contains only the provided fields.
     * @param consumer        the call back method on each matched entity.
     */
    public static void executeByQuery(DomainService service, String queryString, Consumer<JsonNode> consumer,
                                      String... fieldsToInclude) {
        Filter filter = Filter.create(queryString);
        filter.setPropertyNames(ProjectionUtil.includeFields(fieldsToInclude));
        service.forEach(filter, consumer);
    }


    /**
     * Gets the matched entities from one service by query string, and executes the call back method on the matched .
     *
     * @param factory         the service factory.
     * @param serviceName     service name.
     * @param queryString     the query string.
     * @param fieldsToInclude the result contains only the provided fields.
     * @param consumer        the call back method on each matched entity.
     */
    public static void executeByQueryDirectly(DomainServiceFactory factory, String serviceName, String queryString,
                                              Consumer<JsonNode> consumer, String... fieldsToInclude) {
        executeByQueryDirectly(factory.get(serviceName), queryString, consumer, fieldsToInclude);
    }

    /**
     * Gets the matched entities from one service by query string, and executes the call back method on the matched .
     *
     * @param service         the service.
     * @param queryString     the query string.
     * @param fieldsToInclude the result contains only the provided fields.
     * @param consumer        the call back method on each matched entity.
     */
    public static void executeByQueryDirectly(DomainService service, String queryString, Consumer<JsonNode> consumer,
                                              String... fieldsToInclude) {
        Filter filter = Filter.create(queryString);
        filter.setPropertyNames(ProjectionUtil.includeFields(fieldsToInclude));
        // Built the same way as executeByQuery with fields, except that forEachDirectly is called
        // instead of forEach.
        service.forEachDirectly(filter, consumer);
    }

    /**
     * Gets the matched entities from one service by query string, and executes the call back method on the matched .
     *
     * @param service     the service.
     * @param queryString the query string.
     * @param consumer    the call back method on each matched entity.
     */
    public static void executeByQuery(DomainService service, String queryString, Consumer<JsonNode> consumer) {
        Filter filter = Filter.create(queryString);
        service.forEach(filter, consumer);
    }

    /**
     * Gets the matched entities from one service by key value pair of standard properties (name, systemName,
     * serialNumber, etc), and executes the call back method on the matched .
     *
     * @param factory         the service factory.
     * @param serviceName     service name.
     * @param fieldName       the property name.
     * @param nameValue       the property value.
     * @param fieldsToInclude the result contains only the provided fields.
     * @param consumer        the call back method on each matched entity.
     */
    public static void executeByProperty(DomainServiceFactory factory, String serviceName, String fieldName, String
            nameValue, Consumer<JsonNode> consumer, String... fieldsToInclude) {
        executeByProperty(factory.get(serviceName), fieldName, nameValue, consumer, fieldsToInclude);

    }


    /**
     * Gets the matched entities from one service by key value pair of standard properties (name, systemName,
     * serialNumber, etc), and executes the call back method on the matched .
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param fieldName   the property name.
     * @param nameValue   the property value.
     * @param consumer    the call back method on each matched entity.
     */
    public static void executeByProperty(DomainServiceFactory factory, String serviceName, String fieldName, String
            nameValue, Consumer<JsonNode> consumer) {
        executeByProperty(factory.get(serviceName), fieldName, nameValue, consumer);
    }

    /**
     * Gets the matched entities from one service by key value pair of standard properties (name, systemName,
     * serialNumber, etc), and executes the call back method on the matched .
     *
     * @param service         the service.
     * @param fieldName       the property name.
     * @param nameValue       the property value.
     * @param fieldsToInclude the result contains only the provided fields.
     * @param consumer        the call back method on each matched entity.
     */
    public static void executeByProperty(DomainService service, String fieldName, String nameValue,
                                         Consumer<JsonNode> consumer, String... fieldsToInclude) {

        String queryString = propertyQuery(fieldName, nameValue);
        executeByQuery(service, queryString, consumer, fieldsToInclude);

    }


    /**
     * Gets the matched entities from one service by key value pair of standard properties (name, systemName,
     * serialNumber, etc), and executes the call back method on the matched .
     *
     * @param service   the service.
     * @param fieldName the property name.
     * @param nameValue the property value.
     * @param consumer  the call back method on each matched entity.
     */
    public static void executeByProperty(DomainService service, String fieldName, String nameValue,
                                         Consumer<JsonNode> consumer) {

        String queryString = propertyQuery(fieldName, nameValue);
        executeByQuery(service, queryString, consumer);
    }


    /**
     * Gets all matched entities from one service by query string.
     *
     * @param factory         the service factory.
     * @param serviceName     service name.
     * @param queryString     the query string.
     * @param fieldsToInclude the result contains only the provided fields.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByQuery(DomainServiceFactory factory, String serviceName, String queryString, String... fieldsToInclude) {
        return getAllByQuery(factory.get(serviceName), queryString, fieldsToInclude);
    }

    /**
     * Gets all matched entities from one service by query string.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param queryString the query string.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByQuery(DomainServiceFactory factory, String serviceName, String queryString) {
        return getAllByQuery(factory.get(serviceName), queryString);
    }


    /**
     * Gets all matched entities from one service by query string.
     *
     * @param service         the service.
     * @param queryString     the query string.
     * @param fieldsToInclude the result contains only the provided fields.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByQuery(DomainService service, String queryString, String... fieldsToInclude) {
        Filter filter = Filter.create(queryString);
        filter.setPropertyNames(ProjectionUtil.includeFields(fieldsToInclude));

        List<JsonNode> dataOut = new ArrayList<>();
        service.forEach(filter, dataOut::add);
        return dataOut;
    }

    /**
     * Gets all matched entities from one service by query string.
     *
     * @param service     the service.
     * @param queryString the query string.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByQuery(DomainService service, String queryString) {
        Filter filter = Filter.create(queryString);
        List<JsonNode> result = new ArrayList<>();
        service.forEach(filter, result::add);

        return result;
    }

    /**
     * Gets all matched entities from one service by query .
     *
     * @param service         the service.
     * @param query           the query .
     * @param fieldsToInclude the result contains only the provided fields.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByQuery(DomainService service, Query query, String... fieldsToInclude) {
        return getAllByQuery(service, query.getQueryObject().toString(), fieldsToInclude);

    }

    /**
     * Gets all matched entities from one service by query .
     *
     * @param service the service.
     * @param query   the query .
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByQuery(DomainService service, Query query) {
        return getAllByQuery(service, query.getQueryObject().toString());

    }


    /**
     * Gets all matched entities by key value pair of standard properties (name, systemName, serialNumber, etc) from
     * specified service.
     *
     * @param service         the service.
     * @param name            the field name.
     * @param value           the field value.
     * @param fieldsToInclude the result contains only the provided fields.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByProperty(DomainService service, String name, String value, String... fieldsToInclude) {
        String queryString = propertyQuery(name, value);
        return getAllByQuery(service, queryString, fieldsToInclude);
    }

    /**
     * Gets all matched entities by key value pair of standard properties (name, systemName, serialNumber, etc) from
     * specified service.
     *
     * @param service the service.
     * @param name    the field name.
     * @param value   the field value.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByProperty(DomainService service, String name, String value) {
        String queryString = propertyQuery(name, value);
        return getAllByQuery(service, queryString);
    }

    /**
     * Gets all matched entities by key value pair of standard properties (name, systemName, serialNumber, etc) from
     * specified service.
     *
     * @param factory         the service factory.
     * @param serviceName     service name.
     * @param name            the field name.
     * @param value           the field value.
     * @param fieldsToInclude the result contains only the provided fields.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByProperty(DomainServiceFactory factory, String serviceName, String name, String
            value, String... fieldsToInclude) {
        String queryString = propertyQuery(name, value);

        return getAllByQuery(factory.get(serviceName), queryString, fieldsToInclude);
    }

    /**
     * Gets all matched entities by key value pair of standard properties (name, systemName, serialNumber, etc) from
     * specified service.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param name        the field name.
     * @param value       the field value.
     * @return a list of JsonNode objects.
     */
    public static List<JsonNode> getAllByProperty(DomainServiceFactory factory, String serviceName, String name, String
            value) {
        String queryString = propertyQuery(name, value);

        return getAllByQuery(factory.get(serviceName), queryString);
    }

    /**
     * Gets all entities from one service.
     *
     * @param service the service.
     * @return all entities in JsonNode format.
     */
    public static List<JsonNode> getAll(DomainService service) {

        // A call that passes only the service binds here, not to the varargs overload.
        List<JsonNode> dataOut = new ArrayList<>();

        // Passes null instead of an empty Filter, so the service's forEach has to accept a null
        // filter. The varargs overload below sends an empty Filter carrying a projection instead.
        service.forEach(null, dataOut::add);

        return dataOut;


    }


    /**
     * Gets all entities from specified service.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @return all entities in JsonNode format.
     */
    public static List<JsonNode> getAll(DomainServiceFactory factory, String serviceName) {

        return getAll(factory.get(serviceName));
    }


    /**
     * Gets all entities with specified properties from specified service.
     *
     * @param service         the service.
     * @param fieldsToInclude the result contains only the provided fields.
     * @return all entities in JsonNode format.
     */
    public static List<JsonNode> getAll(DomainService service, String... fieldsToInclude) {

        List<JsonNode> dataOut = new ArrayList<>();
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields(fieldsToInclude));
        service.forEach(filter, dataOut::add);
        return dataOut;
    }

    /**
     * Gets all entities with specified properties from specified service.
     *
     * @param factory         the service factory.
     * @param serviceName     service name.
     * @param fieldsToInclude the result contains only the provided fields.
     * @return all entities in JsonNode format.
     */
    public static List<JsonNode> getAll(DomainServiceFactory factory, String serviceName, String... fieldsToInclude) {

        return getAll(factory.get(serviceName), fieldsToInclude);
    }

    /**
     * Gets entity from specified service with id.
     *
     * @param factory         the service factory.
     * @param serviceName     service name.
     * @param id              the id.
     * @param fieldsToInclude the result contains only the provided fields.
     * @return an entity in JsonNode format.
     */
    public static JsonNode getById(DomainServiceFactory factory, String serviceName, String id, String... fieldsToInclude) {
        return getById(factory.get(serviceName), id, fieldsToInclude);
    }

    /**
     * Gets entity from specified service with id.
     *
     * @param service         the service.
     * @param id              the id.
     * @param fieldsToInclude the result contains only the provided fields.
     * @return an entity in JsonNode format.
     */
    public static JsonNode getById(DomainService service, String id, String... fieldsToInclude) {
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields(fieldsToInclude));
        // The Filter carries only the projection; the id alone selects the entity.
        return service.getById(id, filter);
    }

    /**
     * Checks if existed at lease one entity in specified service by query.
     *
     * @param service     the service.
     * @param queryString the query string.
     * @return true if at lease one entity existed.
     */
    public static boolean isExistedByQuery(DomainService service, String queryString) {

        Filter filter = Filter.create(queryString);

        // Answers through service.exists rather than by fetching a page.
        return service.exists(filter);
    }


    /**
     * Checks if existed at lease one entity in specified service matching key value pair of standard properties (name,
     * systemName, serialNumber, etc).
     *
     * @param service   the service.
     * @param fieldName the property name.
     * @param nameValue the property value.
     * @return true if at lease one entity existed.
     */
    public static boolean isExistedByProperty(DomainService service, String fieldName, String nameValue) {
        String queryString = propertyQuery(fieldName, nameValue);
        return isExistedByQuery(service, queryString);
    }

    /**
     * Checks if existed at lease one entity in specified service by query.
     *
     * @param service the service.
     * @param query   the query.
     * @return true if at lease one entity existed.
     */
    public static boolean isExistedByQuery(DomainService service, Query query) {
        return isExistedByQuery(service, query.getQueryObject().toString());
    }

    /**
     * Creates or updates the entity in specified service.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param id          the id.
     * @param body        the JsonNode data.
     * @return the updated or created entity in JsonNode format.
     */
    public static JsonNode createOrUpdate(DomainServiceFactory factory, String serviceName, String id, JsonNode body) {
        return createOrUpdate(factory.get(serviceName), id, body);
    }

    /**
     * Creates or updates the entity in specified service.
     *
     * @param service the service.
     * @param id      the id.
     * @param body    the JsonNode data.
     * @return the updated or created entity in JsonNode format.
     */
    public static JsonNode createOrUpdate(DomainService service, String id, JsonNode body) {

        // StringUtils.isEmpty treats only null and "" as empty. A null or "" id creates a new
        // entity, while " " is not empty and goes to putUpdate as the id.
        return StringUtils.isEmpty(id) ? service.create(body) : service.putUpdate(id, body);
    }

    /**
     * Creates or updates the entity in specified service, bypassing the pipelining directly.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param id          the id.
     * @param body        the JsonNode data.
     * @return the updated or created entity in JsonNode format.
     */

    public static JsonNode createOrUpdateDirectly(DomainServiceFactory factory, String serviceName, String id, JsonNode body) {
        return createOrUpdateDirectly(factory.get(serviceName), id, body);
    }

    /**
     * Creates or updates the entity in specified service, bypassing the pipelining directly.
     *
     * @param service the service.
     * @param id      the id.
     * @param body    the JsonNode data.
     * @return the updated or created entity in JsonNode format.
     */
    public static JsonNode createOrUpdateDirectly(DomainService service, String id, JsonNode body) {

        // Uses the same id rule as createOrUpdate, applied to the direct service calls.
        return StringUtils.isEmpty(id) ? service.createDirectly(body) : service.putUpdateDirectly(id, body);
    }

    /**
     * Creates or patches updates the entity in specified service.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param id          the id.
     * @param body        the JsonNode data.
     * @return the updated or created entity in JsonNode format.
     */
    public static JsonNode createOrPatchUpdate(DomainServiceFactory factory, String serviceName, String id,
                                               JsonNode body) {
        return createOrPatchUpdate(factory.get(serviceName), id, body);
    }

    /**
     * Creates or patches updates the entity in specified service.
     *
     * @param service the service.
     * @param id      the id.
     * @param body    the JsonNode data.
     * @return the updated or created entity in JsonNode format.
     */
    public static JsonNode createOrPatchUpdate(DomainService service, String id, JsonNode body) {

        // Uses the same id rule as createOrUpdate, but a non-empty id leads to patchUpdate rather
        // than putUpdate.
        return StringUtils.isEmpty(id) ? service.create(body) : service.patchUpdate(id, body);
    }

    /**
     * Creates or patches updates the entity in specified service, bypassing the pipelining directly.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param id          the id.
     * @param body        the JsonNode data.
     * @return the updated or created entity in JsonNode format.
     */
    public static JsonNode createOrPatchUpdateDirectly(DomainServiceFactory factory, String serviceName,
                                                       String id, JsonNode body) {
        return createOrPatchUpdateDirectly(factory.get(serviceName), id, body);
    }

    /**
     * Creates or patches updates the entity in specified service, bypassing the pipelining directly.
     *
     * @param service the service.
     * @param id      the id.
     * @param body    the JsonNode data.
     * @return the updated or created entity in JsonNode format.
     */
    public static JsonNode createOrPatchUpdateDirectly(DomainService service, String id, JsonNode body) {
        return StringUtils.isEmpty(id) ? service.createDirectly(body) : service.patchUpdateDirectly(id, body);

    }

    /**
     * Deletes matched entities from specified service by query string.
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param queryString the query string.
     */
    public static void deleteByQuery(DomainServiceFactory factory, String serviceName, String queryString) {
        deleteByQuery(factory.get(serviceName), queryString);
    }

    /**
     * Deletes matched entities from specified service by query string.
     *
     * @param service     the service.
     * @param queryString the query string.
     */
    public static void deleteByQuery(DomainService service, String queryString) {

        Filter filter = Filter.create(queryString);

        // Every entity matching the filter is deleted, not just the first.
        service.delete(filter);
    }


    /**
     * Deletes matched entities from specified service by query.
     *
     * @param service the service.
     * @param query   the query.
     */
    public static void deleteByQuery(DomainService service, Query query) {
        deleteByQuery(service, query.getQueryObject().toString());
    }

    /**
     * Deletes matched entities from specified service by key value pair of standard properties (name, systemName,
     * serialNumber, etc).
     *
     * @param service   the service.
     * @param fieldName the field name.
     * @param nameValue the field value.
     */
    public static void deleteByProperty(DomainService service, String fieldName, String nameValue) {
        // With a null nameValue, entities lacking the field are deleted as well, as described at
        // propertyQuery.
        String queryString = propertyQuery(fieldName, nameValue);
        deleteByQuery(service, queryString);
    }

    /**
     * Deletes matched entities from specified service by key value pair of standard properties (name, systemName,
     * serialNumber, etc).
     *
     * @param factory     the service factory.
     * @param serviceName service name.
     * @param fieldName   the field name.
     * @param nameValue   the field value.
     */
    public static void deleteByProperty(DomainServiceFactory factory, String serviceName, String fieldName,
                                        String nameValue) {
        deleteByProperty(factory.get(serviceName), fieldName, nameValue);
    }

    /**
     * Count matched entities from specified service by query.
     *
     * @param service the service.
     * @param query   the query.
     * @return number of counted entities
     */
    public static long countByQuery(DomainService service, Query query) {
        return countByQuery(service, query.getQueryObject().toString());
    }

    /**
     * Count matched entities from specified service by query string.
     *
     * @param service     the service.
     * @param queryString the query string.
     * @return number of counted entities
     */
    public static long countByQuery(DomainService service, String queryString) {
        Filter filter = Filter.create(queryString);

        // Counts through the service instead of loading the matches.
        return service.count(filter);
    }

}

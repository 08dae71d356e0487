package com.valtarex.mtp.commons.api.db;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Finds records in the domain service that the factory gives for a service name. A null Filter
 * matches every record.
 */
public final class DatabaseUtility {

    private DatabaseUtility() {
    }

    /**
     * Returns every matching record; the array is empty when none matches.
     */
    public static ArrayNode getAllEntitiesInService(Filter filter, String serviceName, DomainServiceFactory factory) {
        ArrayNode result = JsonNodeFactory.instance.arrayNode();
        QueryResultHelper.stream(factory.get(serviceName), filter).forEach(result::add);
        return result;
    }

    /**
     * Returns the first matching record, or null when none matches.
     */
    public static JsonNode getFirstItemOnServiceByFilter(Filter filter, String serviceName, DomainServiceFactory factory) {
        return QueryResultHelper.findFirst(factory.get(serviceName), filter).orElse(null);
    }

    /**
     * Returns the id (read from the service's id property) of the first record whose property equals
     * the value as a string, or null when none does.
     */
    public static String getIdInFindOnebyProperty(String property, String value, String serviceName,
            DomainServiceFactory factory) {
        DomainService service = factory.get(serviceName);
        Filter filter = Filter.create(Criteria.where(property).is(value).getCriteriaObject().toString());
        return QueryResultHelper.findFirst(service, filter)
                .map(record -> record.path(service.getIdProperty()).asText(null))
                .orElse(null);
    }
}

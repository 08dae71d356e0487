/*
 * Base for the loader actions: each subclass handles one instance payload against a domain
 * service. They share the step that turns the matchMaker into the query choosing which stored
 * records the action touches. resolveFilter prefers the matchMaker field list, falls back to its
 * raw query, and rejects a result that is blank or "{}".
 */
package com.valtarex.mtp.core.dataloader.strategy;

import com.valtarex.mtp.core.dataloader.MetaDataInstanceNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.databind.JsonNode;

import org.apache.commons.lang.StringUtils;

public abstract class LoaderStrategy {

    private static final String COMMA = ",";

    /**
     * Handles actions on the given node.
     *
     * @param instanceNode     MetaDataInstanceNode
     * @param payload         the payload
     * @param service         DomainService used to obtain information about the payload and used to handle the action.
     */
    public abstract void handleNode(MetaDataInstanceNode instanceNode, JsonNode payload, DomainService service);


    protected Filter resolveFilter(MetaDataInstanceNode instanceNode, JsonNode payload) {
        Filter filter = new Filter();
        // Fields win over query when both are set; when neither is set the query stays blank and
        // validateFilter throws DATALOADER_INVALID_MATCH_MAKER.
        if (!StringUtils.isBlank(instanceNode.getMatchMaker().getFields())) {
            filter = resolveFieldsFilter(instanceNode, payload);
        } else if (!StringUtils.isBlank(instanceNode.getMatchMaker().getQuery())) {
            filter.setQuery(instanceNode.getMatchMaker().getQuery());
        }

        validateFilter(filter);

        return filter;
    }

    protected Filter resolveFieldsFilter(MetaDataInstanceNode instanceNode, JsonNode payload) {
        Filter filter = new Filter();
        if (!StringUtils.isBlank(instanceNode.getMatchMaker().getFields())) {
            String query = "";
            String comma = "";
            // Names are split on commas without trimming, so "name, active" looks up a key with a
            // leading space.
            String[] fields = instanceNode.getMatchMaker().getFields().split(COMMA);
            for (String fieldName : fields) {
                String fieldValue = payload.path(fieldName).asText();
                // A field missing from the payload reads as an empty string through
                // path().asText() and is left out of the query; if every field is left out the
                // result is "{}".
                if (!StringUtils.isBlank(fieldValue)) {

                    // Example: fields "name,active" with payload {"name":"abc","active":true} give
                    // {name:'x',active:true}, where x is abc after escapeQueryValue and the
                    // boolean stays unquoted.
                    if (!payload.path(fieldName).isBoolean()) {
                        query += comma + fieldName + ":'" + FilterUtils.escapeQueryValue(fieldValue) + "'";
                    } else {
                        query += comma + fieldName + ":" + fieldValue;
                    }
                    comma = COMMA;
                }

            }
            filter.setQuery("{" + query + "}");
        }
        return filter;
    }

    protected void validateFilter(Filter filter) {
        if (StringUtils.isBlank(filter.getQuery()) || "{}".equals(filter.getQuery())) {
            throw new MtpCoreRuntimeException(MtpCoreError.DATALOADER_INVALID_MATCH_MAKER);
        }
    }
}

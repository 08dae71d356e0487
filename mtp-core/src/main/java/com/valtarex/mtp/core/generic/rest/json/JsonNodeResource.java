package com.valtarex.mtp.core.generic.rest.json;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resource;

/**
 * Resource of one entity. The entity fields are written at the top level, next to the links,
 * instead of under "content".
 */
public class JsonNodeResource extends Resource<JsonNode> {

    /**
     * @param links may be null, for a resource without links.
     */
    public JsonNodeResource(JsonNode data, Iterable<Link> links) {
        super(data, links == null ? Collections.<Link>emptyList() : links);
    }

    /**
     * The entity itself, not a copy, so changes made to it show in the response.
     */
    @JsonIgnore
    public JsonNode getData() {
        return getContent();
    }

    @JsonIgnore
    @Override
    public JsonNode getContent() {
        return super.getContent();
    }

    @JsonAnyGetter
    private Map<String, JsonNode> getFields() {
        Map<String, JsonNode> fields = new LinkedHashMap<>();
        getContent().fields().forEachRemaining(field -> fields.put(field.getKey(), field.getValue()));
        return fields;
    }
}

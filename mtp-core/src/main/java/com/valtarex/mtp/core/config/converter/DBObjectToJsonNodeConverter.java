/*
 * A Spring Data reading converter that turns a MongoDB DBObject into a Jackson JsonNode through
 * CustomObjectMapper's convertValue; a null input yields null.
 */
package com.valtarex.mtp.core.config.converter;

import com.valtarex.mtp.core.config.jackson.CustomObjectMapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.DBObject;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;

/**
 * This custom converter extracts data to convert a dbobject into a json node
 */ 
@ReadingConverter
public class DBObjectToJsonNodeConverter implements Converter<DBObject, JsonNode> {

    /**
     * Static and shared by every instance, so its configuration governs all reads.
     */
    private static ObjectMapper MAPPER = new CustomObjectMapper();

    @Override
    public JsonNode convert(DBObject object) {
        if (object == null) {
            return null;
        }
        return MAPPER.convertValue(object, JsonNode.class);
    }

}

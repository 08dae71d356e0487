package com.valtarex.mtp.core.config.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.bson.types.ObjectId;

/**
 * Mapper for the conversions between Mongo documents and JSON nodes: an ObjectId becomes its hex
 * text, which is how ids travel in the JSON records.
 */
public class CustomObjectMapper extends ObjectMapper {

    private static final long serialVersionUID = 1L;

    public CustomObjectMapper() {
        registerModule(new SimpleModule().addSerializer(ObjectId.class, ToStringSerializer.instance));
    }
}

/*
 * A Spring Data writing converter that turns a Jackson object node or array node into a MongoDB
 * BasicDBObject or BasicDBList through CustomObjectMapper. For object nodes, when
 * CustomMongoTemplate.ID_PROPERTY yields a field name, that field is rewritten as an ObjectId.
 */
package com.valtarex.mtp.core.config.converter;

import com.valtarex.mtp.core.config.jackson.CustomObjectMapper;
import com.valtarex.mtp.core.generic.data.repository.support.mongo.CustomMongoTemplate;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ContainerNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.bson.types.ObjectId;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.WritingConverter;

/**
 * This custom converter extracts data to convert json node into dbobjects
 */
@WritingConverter
public class JsonNodeToDBObjectConverter implements Converter<ContainerNode<?>, DBObject> {


    private static ObjectMapper MAPPER = new CustomObjectMapper();

    @Override
    public DBObject convert(ContainerNode<?> source) {
        if (source == null) {
            return null;
        }
        DBObject result = null;

        if (source instanceof ObjectNode) {
            result = MAPPER.convertValue(source, BasicDBObject.class);
            // With no name here, the id keeps whatever value the mapper produced.
            String idProperty = CustomMongoTemplate.ID_PROPERTY.get();

            if (idProperty != null) {
                // The text must be a valid ObjectId hex string, or the constructor throws. If the
                // node lacks the field, null is stored under that key, which adds the key to the
                // result.
                ObjectId id = (source.has(idProperty)) ? new ObjectId(source.get(idProperty).asText()) : null;
                // Store the id property as an ObjectId
                result.put(idProperty, id);
            }
        } else if (source instanceof ArrayNode) {
            result = MAPPER.convertValue(source, BasicDBList.class);
        } else {
            // Reached only for ContainerNode subtypes other than ObjectNode and ArrayNode.
            throw new IllegalArgumentException("Unable to handle convertion");
        }


        return result;
    }

}

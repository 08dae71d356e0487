/*
 * Stores each core schema as a JSON string in the MongoDB "coreschemas" collection, one CoreSchema
 * document per schema id, and reads it back by that id.
 */
package com.valtarex.mtp.core.metadatadefinition.coreschemas;

import com.valtarex.mtp.core.model.common.CoreSchema;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class CoreSchemasRepository {

    private static final String COLLECTION = "coreschemas";

    @Autowired
    private MongoTemplate mongoTemplate;


    public String getSchemaById(String id) {
        CoreSchema coreSchema = getCoreSchemaById(id);
        // The result is null when no document has this id, which lets callers fall back to another
        // source.
        return coreSchema == null ? null : coreSchema.getSchema();
    }

    private CoreSchema getCoreSchemaById(String id) {
           return mongoTemplate.findById(id, CoreSchema.class, COLLECTION);
    }


    public void setSchema(String id, String schema) {
        CoreSchema schemaObj = new CoreSchema();
        schemaObj.setOid(id);
        schemaObj.setSchema(schema);
        // MongoTemplate.save inserts the document or replaces an existing one with the same
        // identifier, so a repeated id overwrites the stored schema.
        mongoTemplate.save(schemaObj, COLLECTION);
    }
}

package com.valtarex.mtp.core.schema;

import com.fasterxml.jackson.databind.JsonNode;

/**
    Public interface to merge services into a common schema model.
* */
public interface SchemaMerge {

    /**
        Merge a schema into the top of a list of merged schemas.
    * */
    public JsonNode mergeSchema(final JsonNode inputNode);

    /**
        Find a merged schema object.
    * */
    public JsonNode findMergedSchemaById(final String id);

}

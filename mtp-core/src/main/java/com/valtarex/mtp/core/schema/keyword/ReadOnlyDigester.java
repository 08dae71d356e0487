/*
 * Supplies the digester for the readOnly keyword over integer, number, boolean, string and array
 * instances, passing the schema through unchanged so ReadOnlyValidator can see the keywords beside
 * it.
 */
package com.valtarex.mtp.core.schema.keyword;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jackson.NodeType;
import com.github.fge.jsonschema.keyword.digest.AbstractDigester;
import com.github.fge.jsonschema.keyword.digest.Digester;

/**
 * ReadOnlyDigester
 *
 */
public class ReadOnlyDigester extends AbstractDigester
{
    /** Digester instance. */
    private static final Digester INSTANCE = new ReadOnlyDigester();

    /**
     * Constructor.
     */
    private ReadOnlyDigester()
    {
        super(ReadOnlyValidator.READONLY_KEYWORD, NodeType.INTEGER, NodeType.NUMBER, NodeType.BOOLEAN, NodeType.STRING, NodeType.ARRAY);
    }

    /**
     * Returns ReadOnlyDigester instance.
     *
     * @return the singleton instance
     */
    public static Digester getInstance()
    {
        return INSTANCE;
    }

    /**
     * Digest method.
     *
     * @see com.github.fge.jsonschema.keyword.digest.Digester#digest(com.fasterxml.jackson.databind.JsonNode)
     */
    @Override
    public JsonNode digest(final JsonNode schema)
    {
        // ReadOnlyValidator reads both readOnly and the sibling isId from this node; trimming it
        // to readOnly alone would leave isId always defaulting to false.
        return schema;
    }
}

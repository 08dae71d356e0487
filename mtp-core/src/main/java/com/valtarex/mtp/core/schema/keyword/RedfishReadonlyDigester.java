/*
 * Supplies a digester for the lowercase readonly keyword, the spelling ModifierSyntaxChecker also
 * treats as a read-only flag, over integer, number, boolean, string and array instances.
 */
package com.valtarex.mtp.core.schema.keyword;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jackson.NodeType;
import com.github.fge.jsonschema.keyword.digest.AbstractDigester;
import com.github.fge.jsonschema.keyword.digest.Digester;

/**
 * RedfishReadonlyDigester
 *
 */
public class RedfishReadonlyDigester extends AbstractDigester
{
    /** Digester instance. */
    private static final Digester INSTANCE = new RedfishReadonlyDigester();

    /**
     * Constructor.
     */
    private RedfishReadonlyDigester()
    {
        super("readonly", NodeType.INTEGER, NodeType.NUMBER, NodeType.BOOLEAN, NodeType.STRING, NodeType.ARRAY);
    }

    /**
     * Returns RedfishReadonlyDigester instance.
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
        // The schema passes through untouched, so a validator built from this digest can still
        // read any keyword that sits next to readonly.
        return schema;
    }
}

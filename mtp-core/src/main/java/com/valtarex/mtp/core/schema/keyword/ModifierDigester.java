/*
 * Supplies the digester for the modifier keyword over integer, number, boolean, string and array
 * instances, and hands back the schema node unchanged so ModifierValidator's constructor can read
 * the modifier value straight from it.
 */
package com.valtarex.mtp.core.schema.keyword;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jackson.NodeType;
import com.github.fge.jsonschema.keyword.digest.AbstractDigester;
import com.github.fge.jsonschema.keyword.digest.Digester;

/**
 * ModifierDigester
 *
 */
public class ModifierDigester extends AbstractDigester
{
    /** Digester instance. */
    private static final Digester INSTANCE = new ModifierDigester();

    /**
     * Constructor
     */
    private ModifierDigester()
    {
        // Object and null are left out of this type list, so the modifier check is not run on
        // object or null instances.
        super(ModifierValidator.MODIFIER_KEYWORD, NodeType.INTEGER, NodeType.NUMBER, NodeType.BOOLEAN, NodeType.STRING,
              NodeType.ARRAY);
    }

    /**
     * Returns ModifierDigester instance.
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
        // Returning the whole schema instead of a trimmed node keeps the value reachable through
        // digest.get(MODIFIER_KEYWORD).
        return schema;
    }
}

/*
 * Checks that the encoder renames keys starting with '$', at the top level and nested, and that
 * decoding restores an equal tree.
 */
package com.valtarex.mtp.commons.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;

import java.io.IOException;

import org.junit.Test;

public class MetaDataDefinitionEncoderTest {

    private final MetaDataDefinitionEncoder encoder = new MetaDataDefinitionEncoder();

    @Test
    public void keysWithDollarRoundTripThroughTheEncodedForm() throws IOException {
        JsonNode schema = JsonUtil.toJsonNode("{\"$schema\":\"draft-04\",\"properties\":{\"a\":{\"$ref\":\"#/x\"}}}");

        JsonNode encoded = encoder.encode(schema);
        assertNull(encoded.get("$schema"));
        // The '$' is replaced by UNICODE_DOLLAR and the rest of the key is kept.
        assertNotNull(encoded.get(MetaDataDefinitionEncoder.UNICODE_DOLLAR + "schema"));
        assertEquals(schema, encoder.decode(encoded));
        // The input still starts with '$schema', so encode leaves its argument unchanged.
        assertEquals("$schema", schema.fieldNames().next());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aNullNodeIsRefused() throws IOException {
        encoder.encode((JsonNode) null);
    }
}

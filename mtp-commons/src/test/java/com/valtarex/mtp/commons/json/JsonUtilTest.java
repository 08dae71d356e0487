/*
 * Covers JsonUtil's payload loading from disk and classpath, its error cases and its merge of two
 * trees, plus ProjectionUtil's field projections.
 */
package com.valtarex.mtp.commons.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class JsonUtilTest {

    @Test
    public void extractPayloadReadsAFileOnDiskBeforeTheClasspath() throws IOException {
        File file = File.createTempFile("payload", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), "{\"name\":\"disk\"}".getBytes("UTF-8"));

        assertEquals("disk", JsonUtil.extractPayload(file.getPath()).get("name").asText());
        // With no file at this path, the payload comes from the classpath resource.
        JsonNode fromClasspath = JsonUtil.extractPayload("/json/sample.json");
        assertEquals("sample", fromClasspath.get("name").asText());
        // The test expects 'ratio' in the resource to parse as a double node.
        assertTrue(fromClasspath.get("ratio").isDouble());
    }

    @Test(expected = IOException.class)
    public void aMissingResourceIsAnError() throws IOException {
        JsonUtil.loadJson("/json/missing.json");
    }

    @Test(expected = IllegalArgumentException.class)
    public void aResourcePathMustStartWithASlash() throws IOException {
        JsonUtil.loadJson("json/sample.json");
    }

    @Test
    public void mergeReplacesLeavesAndKeepsTheMaster() throws IOException {
        JsonNode master = JsonUtil.toJsonNode("{\"a\":{\"x\":1,\"y\":2},\"b\":[1]}");
        // Objects are merged key by key, while the array 'b' is replaced whole: [1] becomes [2],
        // not [1,2].
        JsonNode merged = JsonUtil.merge(master, JsonUtil.toJsonNode("{\"a\":{\"y\":3},\"b\":[2]}"));

        assertEquals(JsonUtil.toJsonNode("{\"a\":{\"x\":1,\"y\":3},\"b\":[2]}"), merged);
        // The master still holds y=2, so merge works on a copy.
        assertEquals(2, master.get("a").get("y").asInt());
    }

    @Test
    public void projectionsMapEachFieldToOneOrZero() {
        // The repeated 'a' appears once; included fields map to 1 and excluded ones to 0.
        assertEquals("{\"a\":1,\"b\":1}", ProjectionUtil.includeFields("a", "b", "a"));
        assertEquals("{\"a\":0}", ProjectionUtil.excludeFields("a"));
    }
}

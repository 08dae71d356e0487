/*
 * Swaps ASCII '$' for the fullwidth dollar U+FF04 and back in strings, or in JSON trees by
 * serializing, replacing every occurrence, and reparsing into a new tree.
 */
package com.valtarex.mtp.commons.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class MetaDataDefinitionEncoder {
  public static final char DOLLAR = '$';
  public static final char UNICODE_DOLLAR = '\uFF04';
  public static final char UNICODE_DOT = '\uFF0E';

  private static ObjectMapper MAPPER = new ObjectMapper();

  public String decode(String text) {
    return text.replace(UNICODE_DOLLAR, DOLLAR);
  }

  public String encode(String text) {
    return text.replace(DOLLAR, UNICODE_DOLLAR);
  }

  public JsonNode decode(JsonNode jsonNode) throws IOException {
    return processSchemaNode(jsonNode, false);
  }

  public JsonNode encode(JsonNode jsonNode) throws IOException {
    return processSchemaNode(jsonNode, true);
  }

  private JsonNode processSchemaNode(JsonNode jsonNode, boolean encode) throws IOException {
    Assert.notNull(jsonNode, "The jsonNode must not be null!");

    // The whole text is rewritten, keys and string values alike; a fullwidth dollar present before
    // encoding comes back as '$' on decode.
    String textSchema = jsonNode.toString();
    textSchema = encode ? encode(textSchema) : decode(textSchema);
    return MAPPER.readTree(textSchema);
  }
}

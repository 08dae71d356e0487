/*
 * Static helpers that read JSON into Jackson trees, convert between trees, text and Java objects,
 * merge documents and strip fields. Parsing from files, classpath resources and streams goes
 * through the shared READER. String and object conversions go through a per-thread default
 * ObjectMapper. The array helpers build on each other: mergeArray uses findMatch to drop an
 * element with the same key before it appends. copyWithoutPrivateFields and
 * toValueTypeWithoutPrivateFields both use removeFieldsWithPrefix with the prefix "_". Apart from
 * those two shared mappers, no state is kept between calls, so calls need no particular order.
 */
package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ContainerNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.fge.jackson.JsonNodeReader;
import com.google.common.base.Preconditions;
import com.google.common.io.Closer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a helper class to handle common operations when executing JSON modifications.
 */
public class JsonUtil {
    /**
     * Matches one or more leading slashes, so both "/a/b.json" and "//a/b.json" become "a/b.json"
     * once fromResource replaces the match before asking a ClassLoader.
     */
    private static final Pattern INITIAL_SLASH = Pattern.compile("^/+");

    private final static Logger LOGGER = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * Shared parser behind fromResource, fromFile and loadJson(InputStream); its mapper uses the
     * standard node factory and reads floating-point numbers as doubles rather than BigDecimal.
     */
    private final static JsonNodeReader READER = new JsonNodeReader(new ObjectMapper()
            .setNodeFactory(JsonNodeFactory.instance)
            .disable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .enable(SerializationFeature.WRITE_BIGDECIMAL_AS_PLAIN)
            .enable(SerializationFeature.INDENT_OUTPUT));

    /**
     * Each thread lazily gets its own default ObjectMapper on its first get(), so threads never
     * share one instance. Methods that need parser features build a fresh mapper, so this one is
     * never reconfigured.
     */
    private final static ThreadLocal<ObjectMapper> OBJECT_MAPPER = new ThreadLocal<ObjectMapper>() {
        @Override
        protected ObjectMapper initialValue() {
            return new ObjectMapper();
        }
    };

    /**
     * Private so the class is only used through its static methods.
     */
    private JsonUtil() {
        super();
    }

    public static JsonNode extractPayload(String location) throws IOException {
        JsonNode payload = null;
        File file = new File(location);
        // A path naming an existing file wins. Anything else goes to fromResource, which needs a
        // leading '/' and otherwise fails with IllegalArgumentException rather than IOException.
        if (file.exists()) {
            payload = JsonUtil.loadJson(file);
        }
        //if the location provided is not a file, it is loaded as a classpath resource
        else {
            payload = JsonUtil.loadJson(location);
        }
        return payload;
    }

    /**
     * Works on a deep copy of the master, so the master is left unchanged. Update values are set
     * into the result as they are, so the result shares those subtrees with updateNode. Fields are
     * only written when the copy is an object. Example: master {"a":{"x":1,"y":2},"b":1} with
     * update {"a":{"y":3},"c":4} gives {"a":{"x":1,"y":3},"b":1,"c":4}.
     */
    public static JsonNode merge(JsonNode masteNode, JsonNode updateNode) {
        JsonNode mainNode = deepCopyJsonNode(masteNode);
        Iterator<String> fieldNames = updateNode.fieldNames();
        while (fieldNames.hasNext()) {
            String fieldName = fieldNames.next();
            JsonNode jsonNode = mainNode.get(fieldName);
            // if field exists and is an embedded object
            if (jsonNode != null && jsonNode.isObject()) {
                // When the master field is an object, the update value is merged into it rather
                // than replacing it. A non-object update value has no field names, so the master's
                // object stays as it was.
                JsonNode merged = merge(jsonNode, updateNode.get(fieldName));
                ((ObjectNode) mainNode).set(fieldName, merged);
            } else if (mainNode instanceof ObjectNode) {
                // Overwrite field
                JsonNode value = updateNode.get(fieldName);
                ((ObjectNode) mainNode).set(fieldName, value);
            }
        }
        return mainNode;
    }

    public static JsonNode loadJson(String location) throws IOException {
        return fromResource(location);
    }

    public static JsonNode loadJson(File file) throws IOException {
        return fromFile(file);
    }

    /**
     * Takes ownership of the stream: the Closer closes it once parsing ends, whether or not
     * parsing succeeded.
     */
    public static JsonNode loadJson(InputStream stream) throws IOException {
        JsonNode node;
        Closer closer = Closer.create();
        try {
            InputStream in = closer.register(stream);
            node = READER.fromInputStream(in);
        } finally {
            closer.close();
        }
        return node;
    }

    public static <T> String toJson(T value) throws IOException {
        StringWriter writer = new StringWriter(1024);
        // The writer is closed only after toString() has captured the text; closing a StringWriter
        // has no effect, and 1024 is just the initial buffer size.
        try (final StringWriter stringWriter = writer) {
            final ObjectMapper objectMapper = OBJECT_MAPPER.get();
            objectMapper.writeValue(stringWriter, value);
            return stringWriter.toString();
        }
    }

    public static <T> T toValueType(String jsonValue, Class<T> type) throws IOException {
        return OBJECT_MAPPER.get().readValue(jsonValue, type);
    }

    /**
     * The cast to T is unchecked, so a T that does not fit the TypeReference only fails with
     * ClassCastException where the caller uses the result.
     */
    public static <T> T toValueType(String content, TypeReference<?> valueTypeRef) throws IOException {
        return (T) OBJECT_MAPPER.get().readValue(content, valueTypeRef);
    }

    public static <T> T toValueType(JsonNode jsonNode, Class<T> type) throws JsonProcessingException {
        return OBJECT_MAPPER.get().treeToValue(jsonNode, type);
    }

    /**
     * Does a couple of things:
     *   1. removes fields that start with '_', at every level.
     *   2. constructs value type, returning null if the conversion fails.
     *
     * @param jsonNode jsonNode to be converted to value type
     * @param type value type
     * @param <T> value type
     * @return value type object that is ready to be sent external
     */
    public static <T> T toValueTypeWithoutPrivateFields(JsonNode jsonNode, Class<T> type) {
        // Strips the "_" fields from the caller's own node, not from a copy, so the argument
        // changes even if conversion then fails. A node that is not an object fails this cast with
        // ClassCastException.
        removeFieldsWithPrefix((ObjectNode)jsonNode, "_");
        try {
            return JsonUtil.toValueType(jsonNode, type);
        } catch (JsonProcessingException e) {
            // Conversion failures are printed and turned into a null return instead of being
            // thrown.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the raw Map type, so nested objects and arrays come back as Jackson's default Map and
     * List values.
     */
    public static Map<String, Object> toPropertyMap(String jsonValue) throws IOException {
        return OBJECT_MAPPER.get().readValue(jsonValue, Map.class);
    }


    public static JsonNode toJsonNode(String jsonValue) throws IOException {
        return OBJECT_MAPPER.get().readTree(jsonValue);
    }

    /*
     * Parses with unquoted field names allowed when requested.
     */
    public static JsonNode toJsonNode(String jsonValue, boolean allowedUnquotedFieldNames) throws IOException {
        JsonNode node;
        if (allowedUnquotedFieldNames) {
            // A fresh mapper keeps this feature out of the thread-local mapper; for example {a:1}
            // parses here but not through toJsonNode(String).
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
            node = mapper.readTree(jsonValue);
        } else {
            node = JsonUtil.toJsonNode(jsonValue);
        }
        return node;
    }

    /*
     * Parses with the given parser features enabled
     * (such as: unquoted field names, single quotes...).
     */
    public static JsonNode toJsonNode(String jsonValue, JsonParser.Feature... features) throws IOException {
        JsonNode result;
        // A null features array falls back to the default parse, and null entries are skipped. An
        // empty array still builds a new mapper with no features, which parses like the default.
        if(features != null) {
            ObjectMapper mapper = new ObjectMapper();
            Arrays.stream(features).filter(Objects::nonNull)
                    .forEach(feature -> mapper.configure(feature, true));
            result = mapper.readTree(jsonValue);
        }
        else {
            result = toJsonNode(jsonValue);
        }
        return result;
    }

    public static JsonNode toJsonNode(Object obj) {
        return OBJECT_MAPPER.get().convertValue(obj, JsonNode.class);
    }

    public static ObjectNode createObjectNode() {
        return OBJECT_MAPPER.get().createObjectNode();
    }

    public static ArrayNode createArrayNode() {
        return OBJECT_MAPPER.get().createArrayNode();
    }

    public static JsonNode deepCopyJsonNode(JsonNode jsonNode) {
        JsonNode copiedNode = null;
        try {
            // Copies by writing the node to text and parsing it back, so the copy shares no nodes
            // with the original. If parsing fails, it logs the error and returns null.
            copiedNode = OBJECT_MAPPER.get().readValue(jsonNode.toString(), JsonNode.class);
        } catch (IOException e) {
            LOGGER.error("Unable to copy node", e);
        }
        return copiedNode;
    }

    /**
     * Finds the array element whose value for keyName matches the one in findNode.
     */
     public static JsonNode findMatch(ArrayNode array, JsonNode findNode, String keyName, boolean removeMatch) {
        return findMatch(array, findNode, keyName, keyName, removeMatch);
     }

    /**
     * Compares case-insensitively and stops at the first hit, so only one element is returned or
     * removed even when several match. Elements lacking the key give a null text and are skipped,
     * and a null keyValue matches nothing. Example: with keyName "name", keyValue "Alpha" matches
     * {"name":"alpha"}.
     */
    public static JsonNode findMatch(ArrayNode array, String keyName, String keyValue, boolean removeMatch) {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.size(); i++) {
            JsonNode node = array.get(i);
            String nodeKey = node.path(keyName).asText(null);

            if (nodeKey != null && nodeKey.equalsIgnoreCase(keyValue)) {
                if (removeMatch) {
                    // Removing at i cannot skip elements because the method returns straight
                    // after.
                    array.remove(i);
                }
                return node;
            }
        }
        return null;
    }

    /**
     * The key is read from findNode under nodeKeyName and looked up in the array under
     * arrayKeyName, so the two sides may name it differently. A findNode without that key is
     * logged and gives null.
     */
    public static JsonNode findMatch(ArrayNode array, JsonNode findNode, String arrayKeyName, String nodeKeyName, boolean removeMatch) {
        if (array == null || findNode == null) {
            return null;
        }

        String key = findNode.path(nodeKeyName).asText(null);

        if (key == null) {
            LOGGER.error("Invalid data: Key {} not defined in findNode {}", nodeKeyName, findNode);
            return null;
        }

        return findMatch(array, arrayKeyName, key, removeMatch);
    }

    /**
     * Each source entry first removes the first destination element with the same key, compared
     * case-insensitively, then is appended, so replaced elements move to the end. Example:
     * destination [{"id":"a","v":1},{"id":"b"}] with source [{"id":"A","v":2}] becomes
     * [{"id":"b"},{"id":"A","v":2}].
     */
    public static void mergeArray(ArrayNode destination, ArrayNode source, String keyName) {
        if(destination == null || source == null) {
            return;
        }
        for (JsonNode entry : source) {
            // A source entry without the key removes nothing and is still appended after findMatch
            // logs an error; entries are added by reference, not copied.
            findMatch(destination, entry, keyName, true);
            destination.add(entry);
        }
    }

    /**
     * Used when sending response back to the client so that fields starting with '_' are not shown to the client.
     *
     * @param original Document in which private fields will be removed.
     * @param <T> Type of node being worked on.
     * @return copy of the original node without any private fields.
     */
    public static <T extends ContainerNode<T>> T copyWithoutPrivateFields(T original) {
        if (original == null) {
            return null;
        }
        // The unchecked cast holds because deepCopy on an object or array node returns the same
        // node type; the original is never changed.
        T copy = (T) original.deepCopy();
        removeFieldsWithPrefix(copy, "_");
        return copy;
    }

    /**
     * Walks the tree depth-first. Arrays are only descended into, since their elements have no
     * names. Object fields whose names start with the prefix, ignoring case, are dropped with
     * their subtrees. Example with "_": {"_id":1,"a":[{"_v":2,"w":3}]} becomes {"a":[{"w":3}]}. A
     * null container or prefix changes nothing.
     */
    public static void removeFieldsWithPrefix(ContainerNode<? extends ContainerNode<?>> container, String prefix) {
        if(container == null || prefix == null) {
            return;
        }

        if (container.isArray()) {
            Iterator<JsonNode> it = container.iterator();
            while(it.hasNext()) {
                JsonNode next = it.next();
                if (next.isContainerNode()) {
                    removeFieldsWithPrefix((ContainerNode<? extends ContainerNode<?>>) next, prefix);
                }
            }
        } else  {
            Iterator<Map.Entry<String, JsonNode>> fields = container.fields();
            while(fields.hasNext()) {
                Map.Entry<String, JsonNode> next = fields.next();

                if (StringUtils.startsWithIgnoreCase(next.getKey(), prefix)) {
                    // Removal must go through the iterator; removing from the node directly while
                    // its fields are being iterated would break the iteration.
                    fields.remove();
                } else if (next.getValue().isContainerNode()) {
                    removeFieldsWithPrefix((ContainerNode<? extends ContainerNode<?>>) next.getValue(), prefix);
                }
            }
        }
    }

    public static boolean stringInArray(ArrayNode array, String matchString) {

        for(int i = 0; i < array.size();i++)
        {
            JsonNode childNode = array.get(i);
            // Exact, case-sensitive comparison with each element's text form, so a number element
            // 5 matches "5".
            if (matchString.compareTo(childNode.asText()) == 0)
            {
                return true;
            }
        }
        return false;
    }

    public static JsonNode fromResource(final @Nonnull String resource) throws IOException {
        Preconditions.checkNotNull(resource);
        // A null path throws NullPointerException and a path without a leading '/' throws
        // IllegalArgumentException.
        Preconditions.checkArgument(resource.startsWith("/"),
                "resource path does not start with a '/'");
        // Because the path starts with '/', this is an absolute classpath lookup relative to this
        // class.
        URL url = JsonUtil.class.getResource(resource);
        if (url == null) {
            // try the class loader of the execution context
            final ClassLoader classLoader = com.google.common.base.Objects.firstNonNull(
                    Thread.currentThread().getContextClassLoader(), JsonUtil.class.getClassLoader());

            // Java Class Loader doesn't support paths starting with "/"
            String resourcePath = INITIAL_SLASH.matcher(resource).replaceFirst("");
            // Falls back to the thread's context class loader, or to this class's loader when
            // there is none, using the path without its leading slashes.
            url = classLoader.getResource(resourcePath);
        }
        if (url == null) {
            throw new IOException("resource " + resource + " not found");
        }
        JsonNode node;
        // The Closer closes the resource stream whether or not parsing succeeds.
        Closer closer = Closer.create();
        try {
            InputStream in = closer.register(url.openStream());
            node = READER.fromInputStream(in);
        } finally {
            closer.close();
        }
        return node;
    }

    /**
     * A missing or unreadable file fails in the FileInputStream constructor with
     * FileNotFoundException before any parsing.
     */
    public static JsonNode fromFile(final File file) throws IOException {
        JsonNode node;
        Closer closer = Closer.create();
        try {
            FileInputStream in = closer.register(new FileInputStream(file));
            node = READER.fromInputStream(in);
        } finally {
            closer.close();
        }
        return node;
    }


}

/*
 * Builds a projection document as JSON text that maps each given field name to 1 to include it or
 * to 0 to exclude it.
 */
package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class ProjectionUtil {

    private ProjectionUtil() {
    }

    /**
     * Example: includeFields("a","b") returns {"a":1,"b":1}. A repeated name keeps a single entry,
     * and a null or empty argument gives {}.
     */
    public static String includeFields(final String... fieldsToInclude) {
        final ObjectNode object = new ObjectNode(JsonNodeFactory.instance);
        if(fieldsToInclude != null) {
            for (int i = 0; i < fieldsToInclude.length; i++) {
                object.put(fieldsToInclude[i], 1);
            }
        }
        return object.toString();
    }

    public static String excludeFields(final String... fieldsToExclude) {
        final ObjectNode object = new ObjectNode(JsonNodeFactory.instance);
        if(fieldsToExclude != null) {
            for (int i = 0; i < fieldsToExclude.length; i++) {
                object.put(fieldsToExclude[i], 0);
            }
        }
        return object.toString();
    }
}

/*
 * Builds Filter objects whose query is a brace-wrapped "field: value" text; string values are
 * quoted after escaping.
 */
package com.valtarex.mtp.core.util;

import com.valtarex.mtp.core.generic.data.repository.Filter;

public class FilterUtils {
    private FilterUtils() {
    }

    public static Filter getStringFilter(String fieldName, String value) {
        return getSimpleFilter(fieldName, "'" + escapeQueryValue(value) + "'");
    }

    // Escapes characters that would end a single-quoted value inside the query string
    public static String escapeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the added backslash is not doubled
        // again: a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public static Filter getSimpleFilter(String fieldName, Object value) {
        Filter filter = new Filter();
        // For field "name" and value 'x', the query is {name: 'x' }.
        filter.setQuery("{" + fieldName + ": " + value.toString() + " }");
        return filter;
    }
}

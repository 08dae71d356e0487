package com.valtarex.mtp.core.util;

import com.valtarex.mtp.core.generic.data.repository.Filter;

public class FilterUtils {
    private FilterUtils() {
    }

    public static Filter getStringFilter(String fieldName, String value) {
        return getSimpleFilter(fieldName, "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'") + "'");
    }

    public static Filter getSimpleFilter(String fieldName, Object value) {
        Filter filter = new Filter();
        filter.setQuery("{" + fieldName + ": " + value.toString() + " }");
        return filter;
    }
}

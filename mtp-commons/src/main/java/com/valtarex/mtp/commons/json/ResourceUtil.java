package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains commonly used functions for getting JSON representation of a resource.
 */
public class ResourceUtil {

    private ResourceUtil() {
        super();
    }

    /**
     * Copies resourcejsonnode to a new ObjectNode, removing all top level fields starting with "_".
     */
    public static ObjectNode copyWithoutPrivateFields(JsonNode resourcejsonnode){

        // Only top-level names are collected, and the underscore check is case-sensitive. Nested
        // private fields are kept, unlike JsonUtil.removeFieldsWithPrefix.
        List<String> fieldNames = new ArrayList<>();
        Iterator<String> fieldNodeNamesIter = resourcejsonnode.fieldNames();
        while (fieldNodeNamesIter.hasNext()){
            String fieldName = fieldNodeNamesIter.next();
            if (fieldName.startsWith("_")){
                fieldNames.add(fieldName);
            }
        }
        // Works on a copy, so the caller's node keeps its private fields. A non-object input
        // throws ClassCastException on this cast.
        ObjectNode copyWithoutPrivateFields = (ObjectNode) JsonUtil.deepCopyJsonNode(resourcejsonnode);
        copyWithoutPrivateFields.remove(fieldNames);
        return copyWithoutPrivateFields;
    }
}

/*
 * Navigates Jackson trees by dot-separated keys and builds such keys from parts.
 */
package com.valtarex.taf.commons.insight.utils;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.commons.lang3.StringUtils;

public final class JsonNodeHelper {
    /**
     *e.g: {name: parent, lastSpecificProperties: {lastStatus: {"value": "Active"}}}, key = lastSpecificProperties.lastStatus
     */

    public static JsonNode pathJsonNodeByKey(JsonNode node, String key) {
        // Each dot-separated segment is one step down, so a.b first reads a and then b.
        String[] keys = key.split("\\.");
        for (String singleKey : keys) {
            // For an array, the lookup uses the first element, so a key can step through
            // single-element lists; path returns a missing node rather than null, so a step that
            // finds nothing yields a missing node at the end.
            if(node.isArray()){
                node = node.path(0).path(singleKey);
            }else{
                node = node.path(singleKey);
            }
        }
        return node;
    }

    /**
     * Joins non-blank parts with dots in the form pathJsonNodeByKey splits.
     */
    public static String concatDotField(String...fields){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0;i<fields.length;i++){
            String field = fields[i];
            // Blank parts are skipped, so ("a", "", "b") gives "a.b" and all-blank input gives an
            // empty string.
            if(StringUtils.isNotBlank(field)){
                // A dot goes only between parts, never before the first.
                if(stringBuilder.length()>0){
                    stringBuilder.append('.');
                }
                stringBuilder.append(field);
            }

        }
        return stringBuilder.toString();
    }
 }

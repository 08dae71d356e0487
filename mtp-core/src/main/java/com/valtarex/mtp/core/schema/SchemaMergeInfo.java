package com.valtarex.mtp.core.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jackson.NodeType;

/**
    Helper class that represents merge information about a specific property within a schema.
    Snippet example of the expect JSON payload when using a merge info JSON object instead of a Java object:

    ...
    "ui": {
        "merge": "custom",
        "addKeyword": true,
        "actions" : {
            "merge": "nomerge"
        }
    }
    ...

* */
public class SchemaMergeInfo {

    /**
        Normal property merge.
     */
    public static final String MERGE_NORMAL = "normal";

    /**
        Custom property merge.

        The user will provide merge logic for the property.
    * */
    public static final String MERGE_CUSTOM = "custom";

    /**
        Skip property merge.

        Basically just skip out on the property merge and don't do anything at all with the property.
    * */
    public static final String MERGE_SKIP = "skip";

    /**
        Don't merge attributes of the property.

        Just copy the property entirely only if it doesn't exist in the merged parent schema.
    * */
    public static final String MERGE_NOMERGE = "nomerge";

    /**
        Merge property path into the assumed parent key.

        Takes the current key and merges it into the parent without iterating into the current key object.
    * */
    public static final String MERGE_PARENT = "parent";

    /*--------------------------------------------------------------------------------------*/

    /**
        Input JSON object field that represents the merge type.
    * */
    public static final String MERGE_TYPE = "merge";

    /**
        Input JSON object field that represents whether or not to add the current path by the merge type as a keyword in the merged schema.
    * */
    public static final String ADD_KEYWORD = "addKeyword";

    /**
     * Used as the key in SchemaMergeInfoCache, so it must not be null when the info is cached.
     */
    private String       propertyPath;

    private NodeType     propertyType;

    /**
     * Defaults to a normal merge. A merge type matching none of the constants makes every isXxx
     * check return false.
     */
    private String       mergeType    = MERGE_NORMAL;

    private boolean      addKeyword   = true;

    /*--------------------------------------------------------------------------------------*/

    public SchemaMergeInfo(final String propertyPath, final NodeType propertyType, final JsonNode mergeInfoNode) {
        this.setPropertyPath(propertyPath);
        this.setPropertyType(propertyType);

        // path() returns a missing node rather than null for an absent key, so absent fields keep
        // their defaults. mergeInfoNode itself must not be null.
        final JsonNode mergeNode = mergeInfoNode.path(MERGE_TYPE);

        if (!mergeNode.isMissingNode()) {
            // Stored as given. The isXxx checks ignore case, so "Custom" counts as a custom merge.
            this.setMergeType(mergeNode.asText());
        }

        final JsonNode addKeywordNode = mergeInfoNode.path(ADD_KEYWORD);

        if (!addKeywordNode.isMissingNode()) {
            // Only the text "true", in any case, gives true. A JSON true also does, but "yes", 1
            // or JSON null give false.
            this.setAddKeyword(Boolean.parseBoolean(addKeywordNode.asText()));
        }
    }

    public SchemaMergeInfo(final String propertyPath, final NodeType propertyType, final String mergeType, final boolean addKeyword) {
        this.setPropertyPath(propertyPath);
        this.setPropertyType(propertyType);
        this.setMergeType(mergeType);
        this.setAddKeyword(addKeyword);
    }

    /*--------------------------------------------------------------------------------------*/

    @Override
    public String toString() {
        return "{propertyPath[" + this.getPropertyPath() + "]" +
               " propertyType[" + this.getPropertyType() + "]" +
               " mergeType[" + this.getMergeType() + "]" +
               " addKeyword[" + this.getAddKeyword() + "]}";
    }

    /*--------------------------------------------------------------------------------------*/

    public String getPropertyPath() {
        return this.propertyPath;
    }

    public void setPropertyPath(final String propertyPath) {
        this.propertyPath = propertyPath;
    }

    public NodeType getPropertyType() {
        return this.propertyType;
    }

    public void setPropertyType(final NodeType propertyType) {
        this.propertyType = propertyType;
    }

    public String getMergeType() {
        return this.mergeType;
    }

    public void setMergeType(final String mergeType) {
        this.mergeType = mergeType;
    }

    public boolean getAddKeyword() {
        return this.addKeyword;
    }

    public void setAddKeyword(final boolean addKeyword) {
        this.addKeyword = addKeyword;
    }

    /**
     * Each check needs a non-null mergeType, since compareToIgnoreCase throws NullPointerException
     * on null.
     */
    public boolean isNormalMerge() {
        return SchemaMergeInfo.MERGE_NORMAL.compareToIgnoreCase(this.getMergeType()) == 0;
    }

    public boolean isCustomMerge() {
        return SchemaMergeInfo.MERGE_CUSTOM.compareToIgnoreCase(this.getMergeType()) == 0;
    }

    public boolean isSkipMerge() {
        return SchemaMergeInfo.MERGE_SKIP.compareToIgnoreCase(this.getMergeType()) == 0;
    }

    public boolean isNoMerge() {
        return SchemaMergeInfo.MERGE_NOMERGE.compareToIgnoreCase(this.getMergeType()) == 0;
    }

    public boolean isParentMerge() {
        return SchemaMergeInfo.MERGE_PARENT.compareToIgnoreCase(this.getMergeType()) == 0;
    }

}

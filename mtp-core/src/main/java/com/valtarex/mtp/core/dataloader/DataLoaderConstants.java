/*
 * Holds the JSON field names and fixed values used by the file data loader: top-level descriptor
 * keys, keys of each instance node, the action values that select a loader strategy, and the error
 * resolution values.
 */
package com.valtarex.mtp.core.dataloader;

public class DataLoaderConstants {

    /**
     * Descriptor key whose value is read into the CGA configuration.
     */
    public static final String    BUILTINROLES                     = "builtinroles";

    /**
     * Both a descriptor key and the value loadData overwrites when an owner is passed in.
     */
    public static final String    OWNER                            = "owner";

    public static final String    META_DATA_INSTANCES              = "metaDataInstances";

    public static final String    META_DATA_DEFINITIONS            = "metaDataDefinitions";

    public static final String    FILE_INSTANCES                   = "fileInstances";

    public static final String    CERTIFICATES                     = "certificates";

    // Node fields

    public static final String    FIELD_ACTION                     = "action";

    /**
     * Default action when a node gives none.
     */
    public static final String    ACTION_CREATE                    = "create";

    /**
     * With no location and a match maker query, a node with this action skips the path and
     * extension checks.
     */
    public static final String    ACTION_DELETE                    = "delete";

    public static final String    ACTION_REPLACE                   = "replace";

    public static final String    ACTION_CREATE_REPLACE            = "createreplace";

    public static final String    ACTION_PATCH                     = "patch";

    public static final String    ACTION_JSON_PATCH                = "jsonpatch";

    public static final String    FIELD_MATCH_MAKER                = "matchMaker";

    public static final String    FIELD_ERROR_RESOLUTION           = "errorResolution";

    /**
     * Default resolution, compared ignoring case; any other value, this one included, makes a load
     * error be thrown instead of collected.
     */
    public static final String    ERROR_RESOLUTION_SKIP            = "skip";

    public static final String    ERROR_RESOLUTION_ERROR           = "error";

    public static final String    FIELD_META_DATA_DEF_PATH         = "metaDataDefinitionPath";

    public static final String    FIELD_LOCATION                   = "location";

    public static final String    FIELD_DIR_PATH                   = "dirPath";

    public static final String    FIELD_RECURSIVE                  = "recursive";

    public static final String    FIELD_FIELDS                     = "fields";

    public static final String    FIELD_QUERY                      = "query";

    public static final String    NAME                             = "name";

    // Extra fields

    public static final String    FIELD_JSON_PATCH                 = "_jsonpatch";

    /**
     * Protected, so only subclasses or classes in this package can instantiate it.
     */
    protected DataLoaderConstants() {

    }

}

/*
 * Common field names for plugin records, a placeholder for missing data and the source and target
 * keys of relationship records.
 */
package com.valtarex.taf.plugin.rdum.commons.constants;

public abstract class BaseProperties {

    /**
     * _id and id are kept as two separate keys.
     */
    public static final String _ID_TAG = "_id";
    public static final String ID_TAG = "id";
    public static final String NAME_TAG = "name";
    public static final String PROGRAMMATIC_NAME_TAG = "programmaticName";
    public static final String STATUS_TAG = "status";

    public static final String COMMUNICATION_STATUS_ACTUAL_TAG = "communicationStatusActual";
    public static final String STATE_TAG = "state";
    /**
     * Placeholder string for absent data.
     */
    public static final String NO_DATA = "--";
    public static final String COMMENT_TAG = "comment";
    /**
     * Relationship records link a sourceId to a targetId; lookups filter on one to collect the
     * other.
     */
    public static final String SOURCE_ID_TAG = "sourceId";
    public static final String TARGET_ID_TAG = "targetId";

    public static final String HIERARCHY_NAME_ID = "hierarchyNameId";
}

/*
 * Shared names for request path variables and action names, URI templates built from those names,
 * identifiers of the parameter schema for each action, and String.format templates for MongoDB
 * filters. Most mapping strings are concatenated from ID, MODEL and ACTION, so renaming one of
 * those changes every path and placeholder built from it.
 */
package com.valtarex.mtp.core.generic.rest;

/**
 * Set of common constants
 * 
 */
public class Constants {
    public static final String ID = "id";
    public static final String ACTION = "action";

    public static final String MODEL = "model";

    /** the related objects path */
    public static final String RELPATH = "relpath";

    /** the target path's field name */    
    public static final String TARGET_NAME = "targetName";
    
    /**
     * Evaluates to "{id}", the placeholder for the id path variable.
     */
    public static final String ID_PARAM = "{" + ID + "}";

    /**
     * Same value as BASE_MAPPING_ID: "/{model}/{id}".
     */
    public static final String MODEL_ID = "/{" + MODEL + "}/{" + ID + "}";

    //distinct action
    public static final String ACTION_DISTINCT = "distinct";
    /**
     * Same value as ACTION_COUNT_PARAM_QUERY.
     */
    public static final String ACTION_DISTINCT_PARAM_QUERY = "query";
    public static final String ACTION_DISTINCT_PARAM_FIELD = "field";

    public static final String BASE_MAPPING = "/{" + MODEL + "}";
    public static final String BASE_MAPPING_ID = "/{" + MODEL + "}/{" + ID + "}";
    /**
     * Gives "/{model}/{id}/{action}"; BASE_MAPPING_ACTION drops the id segment.
     */
    public static final String BASE_MAPPING_ID_ACTION = "/{" + MODEL + "}/{" + ID + "}/{" + ACTION + "}";
    public static final String BASE_MAPPING_ACTION = "/{" + MODEL + "}/{" + ACTION + "}";
    /**
     * The action word is literal here, giving "/{model}/distinct", a fixed path rather than the
     * {action} variable; the count, delete-with-query and aggregate mappings follow the same
     * pattern.
     */
    public static final String BASE_MAPPING_DISTINCT = "/{" + MODEL + "}/" + ACTION_DISTINCT;

    /**
     * Identifies the parameter schema for the distinct action; each other *_PARAMS_SCHEMA constant
     * names the schema for one action.
     */
    public static final String ACTION_DISTINCT_PARAMS_SCHEMA = "http://valtarex.com/schemas/action-distinct-param-schema-v1.json";

    //count action
    public static final String ACTION_COUNT = "count";
    public static final String ACTION_COUNT_PARAM_QUERY = "query";
   
    public static final String ACTION_COUNT_PARAMS_SCHEMA = "http://valtarex.com/schemas/action-count-param-schema-v1.json";
    
    public static final String BASE_MAPPING_COUNT = "/{" + MODEL + "}/" + ACTION_COUNT;
     
    
    // delete with query
    public static final String ACTION_DELETE_WITH_QUERY = "deletewithquery";    
    public static final String BASE_MAPPING_DELETE_WITH_QUERY = "/{" + MODEL + "}/" + ACTION_DELETE_WITH_QUERY;

    public static final String ACTION_DELETE_W_Q_PARAMS_SCHEMA = "http://valtarex.com/schemas/action-delete-with-query-param-schema-v1.json";

    //aggregate action
    public static final String ACTION_AGGREGATE = "aggregate";
    public static final String ACTION_AGGREGATE_PARAM_PIPELINE = "pipeline";
    
    public static final String ACTION_AGGREGATE_PARAMS_SCHEMA = "http://valtarex.com/schemas/action-aggregate-param-schema-v1.json";
    
    public static final String BASE_MAPPING_AGGREGATE = "/{" + MODEL + "}/" + ACTION_AGGREGATE;
    
    public static final String ACTION_RESULTS_KEY = "result";
    
    /**
     * Puts the literal segment "bulk" before the model variable: "/bulk/{model}".
     */
    public static final String BULK_MAPPING = "/bulk/{" + MODEL + "}";

    /**
     * Written with literal names rather than the MODEL and ID constants, so it does not follow a
     * rename of those.
     */
    public static final String MODEL_ID_RELPATH_TARGET_NAME = "/{model}/{id}/{relpath}/{targetName}";

    public static final String MODEL_ID_ACTION_NAME = "/{model}/{id}/{action}";

	public static final String TARGET_ID = "targetId";
	public static final String SOURCE_ID = "sourceId";
	public static final String ESC_QUOTE = "\"";
	public static final String COMMA = ",";
	public static final String UNDERSCORE = "_";

    /*
		-----------------------   Mongo Filters ----------------------
	 */
	public static final String SOURCE_ID_EQ = "{" + SOURCE_ID + ": \"%s\"}";
	/**
	 * Takes one value through String.format, so "abc" gives {targetId: "abc"}; SOURCE_ID_EQ does
	 * the same for sourceId.
	 */
	public static final String TARGET_ID_EQ = "{" + TARGET_ID + ": \"%s\"}";
	/**
	 * The first %s is the field name and the second is the list body, so format(S_IN_S,
	 * "sourceId", "\"a\",\"b\"") gives { "sourceId": { $in: ["a","b"] }  }; list items must
	 * already carry their own quotes.
	 */
	public static final String S_IN_S = "{ \"%s\": { $in: [%s] }  }";
	/**
	 * Joins two complete filter strings, such as the outputs above, under $and.
	 */
	public static final String FILTER_AND_FILTER = "{ $and: [ %s , %s] }";
    
    /**
     * The private constructor stops the class from being instantiated, leaving it a holder of
     * constants.
     */
    private Constants() {}

}

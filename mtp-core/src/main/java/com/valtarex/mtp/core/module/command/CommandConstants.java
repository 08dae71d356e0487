/*
 * Field names and fixed values for reading and writing command records as JSON, plus the path
 * under which the command domain service is registered.
 */
package com.valtarex.mtp.core.module.command;

public class CommandConstants {
    
    /**
     * The protected constructor blocks plain instantiation from other packages but still allows
     * subclassing.
     */
    protected CommandConstants() {}

    /**
     * CommandUtils passes this path to DomainServiceFactory.get to reach the command records.
     */
    public static final String PATH = "commands";
    
    public static final String ID = "_id";
    public static final String NAME = "name";
    /**
     * CommandApplicationEventHandler defaults this field to "owner.name" when it is blank, and
     * CommandUtils uses it as a lookup key.
     */
    public static final String PROG_NAME = "programmaticName";
    public static final String EXPECTED_COMPLETION_TIME = "expectedCompletionTime";
    public static final String EXECECUTION_TIMEOUT = "executionTimeout";
    
    public static final String CLUSTER_SELECTOR = "clusterSelector";
    public static final String CLUSTER_SELECTOR_LOC = "location";
    public static final String CLUSTER_SELECTOR_LOC_ALL = "all";
    public static final String CLUSTER_SELECTOR_LOC_ANY = "anyOne";
    public static final String CLUSTER_SELECTOR_LOC_SELECT_ONE = "selectOne";
    public static final String CLUSTER_SELECTOR_LOC_SELECT_SET = "selectedSet";
    public static final String CLUSTER_SELECTOR_ARG_SELECTOR = "argumentSelector";
    public static final String CLUSTER_SELECTOR_ARG_NAME = "argumentName";
    public static final String CLUSTER_SELECTOR_ARG_VALUE = "argumentValue";
    
    public static final String HANDLER = "onExecuteCommand";
    
    public static final String OWNER = "owner";
    /**
     * Before a command is created, both schema id fields are checked against merged schemas when
     * they are non-blank.
     */
    public static final String PARAM_SCHEMA_ID = "parameterSchemaId";
    public static final String RETURN_SCHEMA_ID = "returnSchemaId";
    
}

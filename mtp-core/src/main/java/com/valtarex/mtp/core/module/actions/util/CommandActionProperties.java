/*
 * Holds the string keys for command actions: the entity name, the attribute names for the command
 * name, parameter path and template, and the service path segment.
 */
package com.valtarex.mtp.core.module.actions.util;

public abstract class CommandActionProperties extends ActionProperties {
    public static final String ENTITY_NAME               = "CommandAction";
    public static final String ATTR_COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";
    public static final String ATTR_COMMAND_PARAMETER_PATH    = "commandParameterPath";
    public static final String ATTR_TEMPLATE             = "template";
    public static final String SERVICE_PATH              = "commandactions";

    protected CommandActionProperties() {}
}

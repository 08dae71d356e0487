package com.valtarex.mtp.model;

/**
 * Unlike the other property classes, this one has no ENTITY_NAME. PLUGIN_NAME is a dotted plugin
 * identifier, not a field key.
 */
public abstract class ControlProperties
{
    /**
     * Name of the plugin.
     */
    public static final String PLUGIN_NAME = "taf-plugin-rduaengineadapter.sendControl";
    
    /**
     * Key for the control list.
     */
    public static final String CONTROL_LIST = "controlList";
    
    /**
     * Key for the control list end, kept apart from controlList.
     */
    public static final String CONTROL_LIST_END = "controlListEnd";
    
    /**
     * Programmatic name of the command used for accessing through JOBS API.
     */
    public static final String COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";
    
    /**
     * Invisible constructor to ensure no instance can be created.
     * This is because the class will always be subclasses.
     */
    protected ControlProperties()
    {
    }
}

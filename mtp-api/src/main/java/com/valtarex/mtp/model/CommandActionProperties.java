package com.valtarex.mtp.model;

/**
 * Defines the parameter requirements for a command action.
 */
public abstract class CommandActionProperties
{
   /**
    * The name of the command to execute.
    */
   public static final String COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";
   
   /**
    * The model name for the action.
    */
   public static final String ENTITY_NAME = "CommandAction";
   
   /**
    * The path on the parameter data to get the source of the command parameters.
    * This is optional if the template is supplied.
    */
   public static final String COMMAND_PARAMETER_PATH = "commandParameterPath";
   
   /**
    * This defines the handlebar's template for the command parameters.
    * This is optional if the commandParameterPath is supplied.
    */
   public static final String TEMPLATE="template";
   
   /**
    * Constructor to defeat instantiation.
    */
   protected CommandActionProperties()
   {
   }

}

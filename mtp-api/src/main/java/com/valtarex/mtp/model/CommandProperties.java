package com.valtarex.mtp.model;

/**
 * Key names for the Command model. Both name and programmaticName allow only lowercase letters,
 * digits and '-' between words. programmaticName joins the application id and the command name
 * with '-', so application "app" with command "reboot" gives "app-reboot", and it must be unique.
 * executionTimeout is in milliseconds, unlike the Action timeout, which is in seconds. A command
 * defined by an application has owner set to the application name. Otherwise owner is the creator.
 */
public abstract class CommandProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "Command";
   
   /**
    * The unique name of the command registered in the platform.
    * This value can only contain lowercase letters, digits and '-' delimiters between words.
    */
   public static final String NAME = "name";
   
   /**
    * Free form user consumable text describing the commands purpose.
    */
   public static final String DESCRIPTION = "description";
   
   /**
    * Help information for the command.
    */
   public static final String HELP = "help";
   
   /**
    * The application id and command name separated by '-'.
    * Commands can provide a short hand call that matches the commands nameRef.
    * The format is applicationId-commandName. This name must be unique.
    * This value can only contain lowercase letters, digits and '-' delimiters between words.
    */
   public static final String PROGRAMMATIC_NAME = "programmaticName";
   
   /**
    * The parameter schema object.
    */
   public static final String PARAMETER_SCHEMA_ID = "parameterSchemaId";
   
   /**
    * The return schema object.
    */
   public static final String RETURN_SCHEMA_ID = "returnSchemaId";
   
   /**
    * The on execution implementation.
    */
   public static final String ON_EXECUTE_COMMAND = "onExecuteCommand";
   
   /**
    * Defines if the given command can only execute in the top tenant.
    */
   public static final String TOP_TENANT_EXECUTION_ONLY = "topTenantExecutionOnly";

   /**
    * The amount of time the command can run before it will be terminated in ms.
    */
   public static final String EXECUTION_TIMEOUT = "executionTimeout";
   
   /**
    * The rest api version for this command.
    */
   public static final String VERSION = "version";

   /**
    * Allows the command creator to estimate when the command should finish.
    * This estimate should be longer if the command is queued and if the command will run for a long time.
    */
   public static final String EXPECTED_COMPLETION_TIME = "expectedCompletionTime";

   /**
    * The cluster selector to determine which nodes should be considered for running the command.
    */
   public static final String CLUSTER_SELECTOR = "clusterSelector";
   
   /**
    * The owner of the command. 
    * Commands defined by applications will have owner set to the application name. 
    * Those commands defined from outside or via the rest api will have owner 
    * set to the creator of the command.
    */
   public static final String OWNER = "owner";

   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected CommandProperties()
   {
   }
}

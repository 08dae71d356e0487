package com.valtarex.mtp.model;

/**
 * Defines a job structure and its respective Object Model graph
 */
public abstract class JobProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "Job";

   /**
    * Is the command active
    */
   public static final String ACTIVE = "active";

   /**
    * The fullname of the command that was executed, ie applicationid-commandName
    */
   public static final String COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";
   
   /**
    * The end time of the command
    */
   public static final String END_TIME = "endTime";
   
   /**
    * The details of the execution location
    */
   public static final String EXECUTION_DETAILS = "executionDetails";

   /**
    * The parameter data
    */
   public static final String PARAMETER_DATA = "parameterData";

   /**
    * One or more jobs that are required prerequisites to run this job
    */
   public static final String PARENT_JOBS = "parentJobs";

   /**
    * The priority that should be used by the execution engine (if possible)
    */
   public static final String PRIORITY = "priority";

   /**
    * The results of running the command, if the command started to run and didn't error
    */
   public static final String RESULTS = "results";
   
   /**
    * Which execution context was used to run the job.
    */
   public static final String RUN_AS_EXECUTION_CONTEXT = "runAsExecutionContext";

   /**
    * The run mode used when to run this command
    */
   public static final String RUN_MODE = "runMode";

   /**
    * Should this job run when it is created (or should it wait?)
    */
   public static final String RUN_ON_CREATE = "runOnCreate";
   
   /**
    * If part of a scheduled job, the identifier of that job
    */
   public static final String SCHEDULED_JOB_ID = "scheduledJobId";

   /**
    * The start time of the command (set immediately before the command is delivered to the cluster)
    */
   public static final String START_TIME = "startTime";
   
   /**
    * That state of the command (open for execution, closed or cancelled)
    * The state is set to open until the status is set to error, failure or success
    */
   public static final String STATE = "state";

   /**
    * The status of the command
    */
   public static final String STATUS = "status";

   /**
    * The maximum amount of time that the command will be considered to be relevant
    */
   public static final String TIME_TO_LIVE = "timeToLive";

   /**
    * Invisible constructor to ensure no instance can be created
    */
   protected JobProperties()
   {
   }

   /**
    * The execution results reported by a node that ran the command
    */
   public static abstract class NodeExecutionResultsProperties
   {
	   /**
	    * The additional details about the outcome
	    */
	   public static final String ADDITIONAL_DETAILS = "additionalDetails";
	   
	   /**
	    * The pool coordinates of the executing node
	    */
	   public static final String NODE_IDENTIFIER = "nodeIdentifier";
	   
	   /**
	    * The outcome reported by the node.
	    */
	   public static final String OUTCOME = "outcome";
	   
	   /**
	    * The progress of work if the command wasn't completed when the outcome was reported.
	    */
	   public static final String PROGRESS = "progress";

	   /**
       * Invisible constructor to ensure no instance can be created
       */
      protected NodeExecutionResultsProperties()
      {
      }
   }
}

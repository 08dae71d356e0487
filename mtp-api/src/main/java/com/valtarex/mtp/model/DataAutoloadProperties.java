package com.valtarex.mtp.model;

/**
 * Defines the dataload structure entity and its respective Object Model graph
 */
public abstract class DataAutoloadProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "DataAutoload";
   
   /**
    * Array of built in roles to install
    */
   public static final String BUILTINROLES = "builtinroles";
   
   /**
    * Array of file instances
    */
   public static final String FILE_INSTANCES = "fileInstances";
   
   /**
    * Array of meta data instances
    */
   public static final String META_DATA_INSTANCES = "metaDataInstances";
   
   /**
    * Array of meta data definitions
    */
   public static final String META_DATA_DEFINITIONS = "metaDataDefinitions";
   
   /**
    * Array of certificates
    */
   public static final String CERTIFICATES = "certificates";
   
   /**
    * The owner of the autoLoadData instance.  The instance will only be installed if the owner name does not match an application.
    */
   public static final String OWNER = "owner";
   
   /**
    * Defines the file instance properties
    */
   public abstract static class FileInstanceProperties
   {
	   
	   /**
	    * The description of the file
	    */
	   public static final String DESCRIPTION = "description";
	   
	   /**
	    * Defines the file location
	    */
	   public static final String LOCATION = "location";
	   
	   /**
	    * Defines whether the directory is processed recursively
	    */
	   public static final String RECURSIVE = "recursive";
	   
	   /**
	    * Defines the path relative to the application's manifest.json where the file exists
	    */
	   public static final String DIR_PATH = "dirPath";

	   /**
	    * Invisible constructor to defeat instantiation.
	    */
	   protected FileInstanceProperties()
	   {
	   }
   }
   
   /**
    * Defines the root properties to describe a Meta Data Definition
    */
   public static abstract class MetaDataDefinitionProperties
   {
	   /**
	    * The description of the JSON Schema
	    */
	   public static final String DESCRIPTION = "description";
	   
	   /**
	    * Location of the JSON Schema
	    */
	   public static final String LOCATION = "location";

	   /**
	    * Invisible constructor to defeat instantiation.
	    */
	   protected MetaDataDefinitionProperties()
	   {
	   }
   }
   
   /**
    * Defines the root level properties to describe a Meta Data Instance
    */
   public static abstract class MetaDataInstanceProperties
   {
	   /**
	    * Defines the meta data definition from the digest
	    */
	   public static final String META_DATA_DEFINITION_PATH = "metaDataDefinitionPath";
	   
	   /**
	    * Defines the data to send to the defined action
	    */
	   public static final String MATCH_MAKER = "matchMaker";
	   
	   /**
	    * Defines the action to use for the given list of data instances
	    */
	   public static final String ACTION = "action";
	   
	   /**
	    * A short description of this meta data instance
	    */
	   public static final String DESCRIPTION = "description";

	   /**
	    * Location to the file
	    */
	   public static final String LOCATION = "location";

	   /**
	    * Defines the error handling resolution if the meta data is invalid for the matched provider
	    */
	   public static final String ERROR_RESOLUTION = "errorResolution";

	   /**
	    * Invisible constructor to defeat instantiation.
	    */
	   protected MetaDataInstanceProperties()
	   {
	   }
   }
   
   /**
    * Invisible constructor to defeat instantiation.
    */
   protected DataAutoloadProperties()
   {
   }
}

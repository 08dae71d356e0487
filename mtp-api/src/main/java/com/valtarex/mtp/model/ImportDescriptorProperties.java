package com.valtarex.mtp.model;

/**
 * Key names for the ImportDescriptor model. The nested InstanceProperties reuses names such as
 * description and location, so qualify them with the nested class. This keeps them from being
 * mixed up with top-level keys.
 */
public abstract class ImportDescriptorProperties
{
    /**
     * Name of the model in the platform.
     */
     public static final String ENTITY_NAME = "ImportDescriptor";
     
     /**
      * Key for the descriptor's dataload.
      */
     public static final String DATALOAD = "dataload";
     
     /**
      * Key for the descriptor's name.
      */
     public static final String NAME = "name";
     
     /**
      * Defines the file instance properties
      */
     public abstract static class InstanceProperties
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
          * Defines the path relative to the digest resource where the meta data definition exists
          */
         public static final String META_DATA_DEFINITION_PATH = "metaDataDefinitionPath";

         /**
          * Invisible constructor to ensure no instance can be created.
          * This is because the class will always be subclasses.
          */
         protected InstanceProperties()
         {
         }
     }
     
    /**
     * Invisible constructor to ensure no instance can be created.
     * This is because the class will always be subclasses.
     */
    protected ImportDescriptorProperties()
    {
    }
}

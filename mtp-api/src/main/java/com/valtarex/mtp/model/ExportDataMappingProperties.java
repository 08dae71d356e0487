package com.valtarex.mtp.model;

/**
 * Defines an export data mapping
 *
 */
public abstract class ExportDataMappingProperties
{
   /**
    * The export data mapping entity name
    */
   public static final String ENTITY_NAME = "ExportDataMapping";
   
   /**
    * The name of this mapping.
    */
   public static final String MAPPING_NAME = "mappingName";
   
   /**
    * The mapping of column names to source data.
    */
   public static final String COLUMN_NAME_TO_SOURCE_MAPPING = "columnNameToSourceMapping";
   
   /**
    * Invisible constructor to ensure no instance can be created. 
    * This is because the class will always be subclasses.
    */
   protected ExportDataMappingProperties()
   {
   }
}

package com.valtarex.mtp.model;

/**
 * Properties for the event model entity.
 */
public abstract class EventProperties
{
   /**
    * The name of this model entity to be used when define other entity fields.
    */
   public static final String ENTITY_NAME = "Event";

   /**
    * Category of the event
    */
   public static final String CATEGORY = "category";

   /**
    * Data of the event
    */
   public static final String DATA = "data";

   /**
    * Long description of the event
    */
   public static final String LONG_DESCRIPTION = "longDescription";

   /**
    * An id that identifies the event source uniquely (local, branch coordinator, etc.)
    */
   public static final String ORIGIN_ID = "originId";

   /**
    * List of valid string token for evaluating the localized long description
    */
   public static final String PARAMETERS = "parameters";

   /**
    * Locale specific event message
    */
   public static final String MESSAGE = "message";

   /**
    * Id of the resource associated with this event
    */
   public static final String RESOURCE_ID = "resourceId";

   /**
    * Name of the resource associated with this event
    */
   public static final String RESOURCE_NAME = "resourceName";

   /**
    * Severity of the event
    */
   public static final String SEVERITY = "severity";

   /**
    * Programmatic name of the event severity
    */
   public static final String SEVERITY_PROGRAMMATIC_NAME = "severityProgrammaticName";

   /**
    * Type
    */
   public static final String TYPE = "type";

   /**
    * Short description of the event
    */
   public static final String SHORT_DESCRIPTION = "shortDescription";

   /**
    * Timestamp of the event
    */
   public static final String TIMESTAMP = "timestamp";

   /**
    * Invisible constructor to prevent any instance of this class,
    * the class must use a derived class.
    */
   protected EventProperties()
   {
   }
}

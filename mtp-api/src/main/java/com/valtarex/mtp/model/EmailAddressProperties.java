package com.valtarex.mtp.model;

/**
 * Defines an email address structure and its respective Object Model graph
 */
public abstract class EmailAddressProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "EmailAddress";
   
   /**
    * The email address for notification.
    */
   public static final String VALUE = "value";
   
   /**
    * Whether this address receives notifications.
    */
   public static final String RECEIVE_NOTIFICATION = "receiveNotification";
   
   /**
    * Invisible constructor to ensure no instance can be created
    */
   protected EmailAddressProperties()
   {
   }
}

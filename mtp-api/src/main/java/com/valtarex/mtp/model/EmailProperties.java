package com.valtarex.mtp.model;

/**
 * Defines an email structure and its respective Object Model graph
 */
public abstract class EmailProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "Email";
   
   /**
    * Specifies blind carbon copy email addresses
    */
   public static final String BCC = "bcc";
   
   /**
    * Specifies carbon copy email addresses 
    */
   public static final String CC = "cc";

   /**
    * Specifies the encoding for the message.
    */
   public static final String ENCODING = "encoding";
   
   /**
    * Specifies sender email address
    */
   public static final String FROM = "from";
   
   /**
    * Specifies a multipart email message with the platform MIME encoding the message.
    * Currently, the most common use of this is to send an email message that has both a text and an html body.
    */
   public static final String MUILTIPART = "muiltipart";
   
   /**
    * Specifies the priority of the message.
    */
   public static final String PRIORITY = "priority";
   
   /**
    * Specifies the address replies to the message are sent to.
    */
   public static final String REPLY_TO = "replyTo";
   
   /**
    * Specifies the mail subject
    */
   public static final String SUBJECT = "subject";
   
   /**
    * Specifies the email body.  For html, the body is monolithic 
    */
   public static final String TEXT = "text";
   
   /**
    * Specifies main recipient(s) of the message
    */
   public static final String TO = "to";
   
   /**
    * Invisible constructor to prevent any instance of this class, the class
    * must use a derived class.
    */
   protected EmailProperties()
   {
   }
}

package com.valtarex.mtp.model;

/**
 * Defines an entity that represents the checksum object.
 */
public abstract class ChecksumProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "Checksum";
   
   /**
    * Specifies the File's MD5 Checksum.
    */
   public static final String MD5 = "md5";
   
   /**
    * Specifies the File's SHA1 Checksum.
    */
   public static final String SHA1 = "sha1";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected ChecksumProperties()
   {
   }
}

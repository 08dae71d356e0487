package com.valtarex.mtp.model;

/**
 * Defines an entity for certificate metadata.
 */
public abstract class CertMetadataProperties
{
    /**
     * Name of the model in the platform.
     */
    public static final String ENTITY_NAME = "CertMetadata";

   /**
    * Subcategory of the certificate.
    */
    public static final String CATEGORY = "category";
    
   /**
    * Type of the certificate (Server, Client, Intermediate, Root).
    */
    public static final String CERT_TYPE = "certType";
    
   /**
    * Additional details about the certificate.
    */
    public static final String DETAILS = "details";
    
   /**
    * The contents of the file as a string.
    */
    public static final String FILE_DATA = "fileData";
    
   /**
    * Name of the certificate.
    */
    public static final String NAME = "name";
    
   /**
    * Size of the file in bytes.
    */
    public static final String SIZE = "size";

   /**
    * Invisible constructor to ensure no instance can be created.
    */
   protected CertMetadataProperties()
   {
   }
}

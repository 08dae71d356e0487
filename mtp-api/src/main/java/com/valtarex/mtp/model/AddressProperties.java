package com.valtarex.mtp.model;

/**
 * Defines an entity that represents an Address.
 */
public abstract class AddressProperties
{
   /**
    * Name of the model in the platform.
    */
   public static final String ENTITY_NAME = "Address";
   
   /**
    * Country name.
    */
   public static final String COUNTRY_NAME = "country-name";
   
   /**
    * Extended address.
    */
   public static final String EXTENDED_ADDRESS = "extended-address";
   
   /**
    * Locality name.
    */
   public static final String LOCALITY = "locality";
   
   /**
    * Post office box.
    */
   public static final String POST_OFFICE_BOX = "post-office-box";
   
   /**
    * Postal code.
    */
   public static final String POSTAL_CODE = "postal-code";
   
   /**
    * Region.
    */
   public static final String REGION = "region";
   
   /**
    * Street address.
    */
   public static final String STREET_ADDRESS = "street-address";
   
   /**
    * Invisible constructor to ensure no instance can be created.
    * This is because the class will always be subclasses.
    */
   protected AddressProperties()
   {
   }
}

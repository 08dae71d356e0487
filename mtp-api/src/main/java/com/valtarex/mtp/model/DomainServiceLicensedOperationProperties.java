package com.valtarex.mtp.model;

/**
 * Defines a DomainServiceLicensedOperation
 *
 */
public abstract class DomainServiceLicensedOperationProperties
{
    /**
     * The Domain Service License Operation name
     */
    public static final String ENTITY_NAME = "DomainServiceLicensedOperation";
    
    /**
     * The operation
     */
    public static final String OPERATION = "operation";
    
    /**
     * Invisible constructor to ensure no instance can be created. 
     * This is because the class will always be subclasses.
     */
    protected DomainServiceLicensedOperationProperties()
    {
    }
}

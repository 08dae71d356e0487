/*
 * Names the domain-service licensed operation entity and its operation key, inheriting the model,
 * feature-type and name keys from its ancestors.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class DomainServiceLicensedOperationProperties extends LicensedOperationProperties {

    public static final String ENTITY_NAME = "DomainServiceLicensedOperation";

    public static final String ATTR_OPERATION = "operation";

    protected DomainServiceLicensedOperationProperties() {
        // constants class do not initialize
    }

}

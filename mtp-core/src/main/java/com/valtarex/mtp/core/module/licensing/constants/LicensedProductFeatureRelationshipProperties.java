/*
 * Names the product-to-feature relationship entity; its context, source-id and target-id keys are
 * inherited from the abstract relationship class.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class LicensedProductFeatureRelationshipProperties extends AbstractRelationshipProperties {

    public static final String ENTITY_NAME = "LicensedProductFeatureRelationship";

    protected LicensedProductFeatureRelationshipProperties() {
        // constants class do not initialize
    }

}

/*
 * Holds the entity name and the context, source-id and target-id attribute keys that relationship
 * property classes such as the product-to-feature relationship inherit.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public abstract class AbstractRelationshipProperties {

    public static final String ENTITY_NAME = "AbstractRelationship";

    public static final String ATTR_CONTEXT = "context";
    public static final String ATTR_SOURCE_ID = "sourceId";
    public static final String ATTR_TARGET_ID = "targetId";

    protected AbstractRelationshipProperties() {
        // constants class do not initialize
    }
}

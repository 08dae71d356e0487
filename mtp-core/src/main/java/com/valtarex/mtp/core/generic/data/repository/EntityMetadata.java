package com.valtarex.mtp.core.generic.data.repository;

import java.io.Serializable;

/**
 * Interface to provide entity metadata e.g. collections and path
 */
public interface EntityMetadata extends Serializable {
    String getIdProperty();

    String getTenantIdProperty();

    /**
     * Boxed Boolean, so a null result throws NullPointerException wherever a caller uses it in a
     * condition.
     */
    Boolean isTenantAware();

    String getHierarchyProperty();

    String getModelType();

    String getPath();

    String getCollection();

    String getEnhances();

    String getFileDataProperty();
}

/*
 * Base for component-specific schema handling during install and upgrade. Subclasses supply the
 * install clean-up, the schema swap, and the hooks that run before and after each upgrade step's
 * modifications. The shared code deletes a schema definition through the internal
 * metadatadefinitions domain service.
 */
package com.valtarex.mtp.core.upgrader;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionDeleteHelper;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class SchemaHandler {

    @Autowired
    private DomainServiceFactoryInternal serviceFactory;

    /**
     * On a new install, this is called once before the latest schemas are loaded, with the schemas
     * path joined onto the root location.
     */
    public abstract void preCleanInstall(String schemasLocation);

    /**
     * Called at the start of each applied upgrade step, before its pre-swap modifications run.
     */
    public abstract void beforePreSwapSchemasMods(String owner);

    public abstract void swapSchemas(String schemasLocation, String owner);

    /**
     * Called at the end of each applied upgrade step, after its post-swap modifications.
     */
    public abstract void afterPostSwapSchemasMods(String owner);

    /**
     * Uses the injected factory. The static overload serves callers that supply their own factory.
     */
    public void deleteSchema(String recordId) {
        deleteSchema(serviceFactory, recordId);
    }

    /**
     * Deletes a schema definition without deleting its instances, without failing on existing
     * instances and without dependencies. The flags are set before the delete and removed
     * afterwards, also when delete throws.
     */
    public static void deleteSchema(DomainServiceFactoryInternal serviceFactory, String recordId) {
        DomainService service =  serviceFactory.getInternal("metadatadefinitions");

        MetaDataDefinitionDeleteHelper.setDeleteInstances(false);
        MetaDataDefinitionDeleteHelper.setErrorOnInstances(false);
        MetaDataDefinitionDeleteHelper.setDeleteWithDependencies(false);

        try {
            service.delete(recordId);
        } finally {
            MetaDataDefinitionDeleteHelper.removeDeleteInstances();
            MetaDataDefinitionDeleteHelper.removeErrorOnInstances();
            MetaDataDefinitionDeleteHelper.removeDeleteWithDependencies();
        }
    }
}

/*
 * Decides whether a metadata definition may be deleted, and holds three per-thread delete flags.
 * canDeleteDefinition returns the exception instead of throwing it, and returns null when the
 * delete may go ahead. It finds instances by taking the definition's serviceConfiguration.path,
 * getting the domain service for that path and asking it for one small page. The static flags are
 * ThreadLocal, so a value set on one thread is only seen by work on that same thread until it is
 * removed.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

@Component
public class MetaDataDefinitionDeleteHelper {

    private final static Logger LOG = LoggerFactory.getLogger(MetaDataDefinitionDeleteHelper.class);
    /**
     * Each flag reads null on a thread until it is set there, and it stays set until the matching
     * remove call. On a pooled thread, a value left behind is seen by later work on that thread.
     */
    private final static ThreadLocal<Boolean> deleteInstances = new ThreadLocal<>();
    private final static ThreadLocal<Boolean> errorOnInstances = new ThreadLocal<>();
    private final static ThreadLocal<Boolean> deleteWithDependencies = new ThreadLocal<>();

    @Autowired
    private DomainServiceFactoryInternal domainServiceFactory;

    /**
     * A null dataIn yields SCHEMA_DELETE_FAILED. Otherwise the only check is for instances, and it
     * runs only when errorOnInstances is true. errorOnInstances is unboxed, so it must not be
     * null.
     */
    public MtpCoreRuntimeException canDeleteDefinition(JsonNode dataIn, Boolean errorOnInstances, boolean ignoreSameOwnerDependencies, Boolean deleteWithDependencies) {
        if (dataIn == null) {
            return new MtpCoreRuntimeException(MtpCoreError.SCHEMA_DELETE_FAILED);
        } else {
            String defId = dataIn.path("id").asText();
            if (errorOnInstances) {
                if (existInstances(dataIn)) {
                    LOG.debug("Cannot delete schema {} due to the existence of instances of that schema type. Use parameter forceDeleteInstances=true to force the delete of the instances. ", defId);
                    return new MtpCoreRuntimeException(MtpCoreError.SCHEMA_DELETE_FAILED_WITH_INSTANCES, defId);
                }
            }


        }
        return null;
    }

    /**
     * It returns true if there is at least one instance of that type of MetaDataDefinition.
     */
    private boolean existInstances(JsonNode dataIn) {
        // A definition without serviceConfiguration gives a null path, so it counts as having no
        // instances.
        String path = getPath(dataIn);
        if (path != null) {
            DomainService service = domainServiceFactory.getInternal(path);
            Filter filter = new Filter();
            Page<JsonNode> instances =
                    service.getPage(new PageRequest(0, 2), filter);
            if (instances != null && instances.getTotalElements() > 0) {
                return true;
            }

        }
        return false;
    }

    String getPath(JsonNode dataIn) {
        JsonNode servConf = dataIn.get("serviceConfiguration");
        if (servConf == null) {
            LOG.error("Cannot find ServiceConfiguration path. ");
            return null;
        } else {
            return servConf.get("path").asText();
        }
    }

    public static Boolean getDeleteInstances() {
        return deleteInstances.get();
    }

    public static void setDeleteInstances(boolean value) {
        deleteInstances.set(value);
    }

    public static void removeDeleteInstances() {
        deleteInstances.remove();
    }

    public static Boolean getErrorOnInstances() {
        return errorOnInstances.get();
    }

    public static void removeErrorOnInstances() {
        errorOnInstances.remove();
    }

    public static void setErrorOnInstances(boolean value) {
        errorOnInstances.set(value);
    }

    public static Boolean getDeleteWithDependencies() {
        return deleteWithDependencies.get();
    }

    public static void setDeleteWithDependencies(boolean value) {
        deleteWithDependencies.set(value);
    }

    public static void removeDeleteWithDependencies() {
        deleteWithDependencies.remove();
    }
}

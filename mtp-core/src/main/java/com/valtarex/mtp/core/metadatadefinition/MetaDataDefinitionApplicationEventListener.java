/*
 * Hooks into create, update and delete of metadata definitions. Before a create or update, it
 * collects every schema that depends on the incoming one, directly or transitively, plus the
 * schema it enhances and that schema's dependents, and passes them to SchemaManager for
 * validation. After a create or update, it invalidates the caches of the schema and its dependents
 * on all nodes, reloads them into MetaDataDefinitionService, and then does the same for the
 * enhanced schema. Before a delete, it uses the delete helper and request flags to check that the
 * definition may go, and it may delete its instances. After a delete, it drops the indexes,
 * invalidates the caches and refreshes the dependents.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.commons.request.RequestContext;
import com.valtarex.mtp.core.common.executor.GenericExecutorService;
import com.valtarex.mtp.core.generic.data.repository.support.DataAccessDelegator;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaManager;
import com.valtarex.mtp.core.util.TaskCorrelation;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component("metaDataDefinitionApplicationEventListener")
public class MetaDataDefinitionApplicationEventListener implements OnBeforeCreate, OnAfterCreate, OnBeforeDelete,
                                                        OnAfterDelete, OnBeforeUpdate, OnAfterUpdate
{
    private static final Logger LOG = LoggerFactory.getLogger(MetaDataDefinitionApplicationEventListener.class);

    @Autowired
    private DomainServiceFactoryInternal domainServiceFactory;

    @Autowired
    MetaDataDefinitionRepository metaDataDefintionRepository;

    @Autowired
    private MetaDataDefinitionService metaDataDefinitionService;

    @Autowired
    private SchemaManager schemaManager;

    @Autowired
    private MetaDataDefinitionDeleteHelper deleteHelper;

    @Autowired
    private GenericExecutorService executorService;

    @Autowired
    private DataAccessDelegator dataAccess;

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn)
    {
        LOG.debug("Request method 'POST'");
        if (dataIn == null) {
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_ADD_FAILED);
        }

        onBeforeCommon(dataIn);

        return dataIn;
    }

    protected void onBeforeCommon(JsonNode dataIn) {
        // Requires an "id" field, because get returns null without one. The set returned here is a
        // mutable HashSet, so the enhances ids can be added to it.
        Set<String> dependencies = getDependencies(dataIn.get("id").asText(), new HashSet<>());
        Set<String> enhancesDependencies = getEnhancesDependencies(dataIn);
        dependencies.addAll(enhancesDependencies);

        // Assumes the incoming document is a JSON object, since it is cast to ObjectNode.
        schemaManager.validateSchemaUpdate((ObjectNode)dataIn, dependencies);
    }

    private Set<String> getEnhancesDependencies(JsonNode dataIn) {
        // path returns a missing node for an absent field, and its asText is empty, so an absent
        // enhances ends in the empty-set return.
        final String enhancesSchemaId = dataIn.path("enhances").asText();
        if (enhancesSchemaId == null || enhancesSchemaId.isEmpty()) {
            // Returns an immutable empty set; the caller only reads it through addAll.
            return Collections.emptySet();
        }
        JsonNode enhancedSchema = metaDataDefintionRepository.findDefinitionById(enhancesSchemaId);
        if (enhancedSchema == null) {
            return Collections.emptySet();
        }

        // The enhanced schema joins its own transitive dependents; for example, enhances "A" whose
        // dependent is "B" gives {B, A}.
        Set<String> dependencies = getDependencies(enhancesSchemaId, new HashSet<>());
        dependencies.add(enhancesSchemaId);

        return dependencies;
    }

    @Override
    public JsonNode onAfterCreate(JsonNode dataIn)
    {
        LOG.debug("Request method 'onAfterCreate'");
        final String id = dataIn.path("id").asText();
        // Passing false keeps the created schema itself in the set that is invalidated and
        // reloaded.
        refreshingSchemaCaches(id, false);
        refreshingEnhancedSchema(dataIn);

        return dataIn;
    }

    public void refreshingEnhancedSchema(JsonNode dataIn) {
        final String enhancesSchemaId = dataIn.path("enhances").asText();
        if (enhancesSchemaId == null || enhancesSchemaId.isEmpty()) {
            return;
        }
        JsonNode enhancedSchema = metaDataDefintionRepository.findDefinitionById(enhancesSchemaId);
        if (enhancedSchema == null) {
            return;
        }
        // Uses the same guards as getEnhancesDependencies, then refreshes the enhanced schema and
        // its dependents so they see their new or changed enhancer.
        refreshingSchemaCaches(enhancesSchemaId,  false);
    }

    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn)
    {
        LOG.debug("Request method 'PUT/PATCH'");
        if (dataIn == null) {
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_UPDATE_FAILED);
        }

        final ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Rejects PATCH, so only full PUT bodies reach validation; matches tests the whole method
        // name, so only exactly "PATCH" is refused.
        if (sra.getRequest().getMethod().matches("PATCH"))
        {
            throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
        }

        onBeforeCommon(dataIn);

        return dataIn;
    }

    @Override
    public JsonNode onAfterUpdate(JsonNode dataIn)
    {
        LOG.debug("Request method 'onAfterUpdate'");
        final String id = dataIn.path("id").asText();
        refreshingSchemaCaches(id, false);
        refreshingEnhancedSchema(dataIn);

        return dataIn;
    }

    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn)
    {
        LOG.debug("Request method 'ondBeforeDelete'");
        if (dataIn == null) {
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_DELETE_FAILED);
        }

        try {
            // Each default applies only when the flag is unset, so a value set before this call is
            // kept: error on instances true, delete instances false, delete with dependencies
            // false.
            if (MetaDataDefinitionDeleteHelper.getErrorOnInstances() == null) {
                MetaDataDefinitionDeleteHelper.setErrorOnInstances(true);
            }
            if (MetaDataDefinitionDeleteHelper.getDeleteInstances() == null) {
                MetaDataDefinitionDeleteHelper.setDeleteInstances(false);
            }
            if (MetaDataDefinitionDeleteHelper.getDeleteWithDependencies() == null) {
                MetaDataDefinitionDeleteHelper.setDeleteWithDependencies(false);
            }
            configureRequestAttributes();
            MtpCoreRuntimeException error = deleteHelper.canDeleteDefinition(dataIn, MetaDataDefinitionDeleteHelper.getErrorOnInstances(), false, MetaDataDefinitionDeleteHelper.getDeleteWithDependencies());
            // A non-null result is the refusal itself and is thrown unchanged.
            if (error != null) {
                throw  error;
            }

            Set<String> dependencies = getDependencies(dataIn.get("id").asText(), new HashSet<>());
            dependencies.remove(dataIn.get("id").asText());

            //We consider that the deleteWithDependencies flag was evaluated in the canDeleteDefinition method
            if (MetaDataDefinitionDeleteHelper.getDeleteInstances()) {
                deleteInstances(dataIn);
            }
        } finally {
            // Runs whether the check passed or threw, so the next delete starts from the defaults
            // again.
            MetaDataDefinitionDeleteHelper.removeDeleteInstances();
            MetaDataDefinitionDeleteHelper.removeErrorOnInstances();
            MetaDataDefinitionDeleteHelper.removeDeleteWithDependencies();
        }
        return dataIn;
    }

    private void configureRequestAttributes()
    {
        final String deleteInstances = RequestContext.getParameter("forceDeleteInstances");
        // Any non-blank forceDeleteInstances turns off the error on instances, but instances are
        // deleted only for the exact lowercase text "true"; "TRUE" or "yes" neither raises the
        // error nor deletes.
        if (StringUtils.isNotBlank(deleteInstances)){
            MetaDataDefinitionDeleteHelper.setErrorOnInstances(false);
            MetaDataDefinitionDeleteHelper.setDeleteInstances(Boolean.TRUE.toString().contentEquals(deleteInstances));
        }

        LOG.info("ErrorOnInstances: {}", MetaDataDefinitionDeleteHelper.getErrorOnInstances());
        LOG.info("DeleteInstances: {}", MetaDataDefinitionDeleteHelper.getDeleteInstances());
    }

    @Override
    public JsonNode onAfterDelete(JsonNode dataIn)
    {
        LOG.info("Request method 'onAfterDelete'");
        // Indexes are dropped first, using the deleted document's own index list, before the
        // caches forget the definition.
        dropDefinitionIndexes(dataIn);

        String id = dataIn.path("id").asText();
        invalidateSchemaCache(id);
        // A null result means the model was not cached there, and it only skips the log line.
        MetaDataDefinitionData deleted = metaDataDefinitionService.deleteModelById(id);
        if (deleted != null) {
            LOG.info("deleted {} from MetaDataDefinitionService cache", deleted.getId());
        }
        // Passing true leaves out the deleted id, which is gone from the repository; only its
        // dependents are invalidated and reloaded.
        refreshingSchemaCaches(id,  true);

        return dataIn;
    }

    private void dropDefinitionIndexes(JsonNode model) {
        MetaDataDefinition metaDataDefinition = new MetaDataDefinition(model, model);
        String collection = metaDataDefinition.getPath();
        JsonNode indexes = metaDataDefinition.getIndexes();

        // Nothing is dropped when the path is blank or indexes is not an array; otherwise each
        // entry's "keys" is passed to dropIndex.
        if (StringUtils.isNotBlank(collection) &&
                indexes != null && indexes.isArray()) {
            for (JsonNode index: indexes) {
                JsonNode keys = index.get("keys");
                LOG.info("Going to drop all index for collection {} with keys {}", collection, keys);
                dataAccess.dropIndex(collection, keys);
            }

        }
    }

    private void invalidateSchemaCache(String id) {
        // The correlation id and Authentication are taken from the calling thread so the task runs
        // on every node with the same identity and correlation.
        final String correlationId = TaskCorrelation.getId();
        final SecurityContext ctx = SecurityContextHolder.getContext();
        List<String> errors = executorService.executeAndWait(new InvalidateSchemaCacheTask(id, correlationId, ctx.getAuthentication()));
        // Failures on nodes are only logged; the caller carries on.
        if (!errors.isEmpty()) {
            LOG.error("Error(s) happened invalidaing the schema caches in all nodes: {} .", org.springframework.util.StringUtils.collectionToCommaDelimitedString(errors));
        }
    }

    private void deleteInstances(JsonNode dataIn)
    {
        // A failure here is logged and rethrown, so the definition delete does not proceed.
        String path = this.deleteHelper.getPath(dataIn);
        try {
            if (path != null) {
                DomainService service = domainServiceFactory.getInternal(path);
                service.deleteAll();
            }
        } catch (Exception e) {
            LOG.error("Error(s) happened deleting Instances:" + path, e);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_DELETE_FAILED);
        }
    }
    
    /**
     * A depth-first walk over dependents that adds each new id before recursing, and the contains
     * check ends cycles. For example, if A has dependent B and B has dependents C and A, calling
     * with A adds B, then C, then A, and stops because B is already present, giving {B, C, A}. The
     * starting id can therefore appear in the result.
     */
    private Set<String> getDependencies(String id, Set<String> dependencies)
    {
        Set<String> updatedDependencies = dependencies;
        Collection<MetaDataDefinitionData> allDependents = metaDataDefinitionService.getDependents(id);
        for (MetaDataDefinitionData metaDataDefinitionData : allDependents)
        {
            String dependencyId = metaDataDefinitionData.getId();
            if (!updatedDependencies.contains(dependencyId))
            {
                updatedDependencies.add(dependencyId);

                updatedDependencies = getDependencies(dependencyId, updatedDependencies);
            }
        }
        return updatedDependencies;
    }

    public void refreshingSchemaCaches(String id, boolean schemaDelete) {
        // Every id is invalidated before any is reloaded, so no node still holds an old copy of
        // one schema while another is rebuilt.
        Set<String> dependencies = getDependencies(id, new HashSet<>());
        if (!schemaDelete ) {
            dependencies.add(id);
        }

        for (String schemaId : dependencies) {
            invalidateSchemaCache(schemaId);
        }

        DomainService mdService = domainServiceFactory.getInternal("metadatadefinitions");
        for (String schemaId : dependencies) {
            JsonNode dependencyNode = metaDataDefintionRepository.findDefinitionById(schemaId);
            if (dependencyNode != null) {
                // Loads each definition through the "metadatadefinitions" domain service by the
                // repository document's "_id" and passes it to update; ids the repository no
                // longer has are skipped.
                metaDataDefinitionService.update(mdService.getById(dependencyNode.get("_id").asText(), null));
            }
        }
    }
}

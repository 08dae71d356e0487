/*
 * Replaces a plugin owner's schema definitions during upgrades. swapSchemas deletes the owner's
 * existing definitions, then loads new ones from the given location through the file data loader.
 * Deletion sorts the owner's definitions with SchemaUtils and walks them from last to first. It
 * deletes each one by record id, except definitions that enhance another schema, which stay in
 * place. The three remaining hooks are empty, so those upgrade phases do no work for plugins.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.core.dataloader.FileDataLoader;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.schema.SchemaUtils;
import com.valtarex.mtp.core.upgrader.SchemaHandler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**Class used to extend {@link SchemaHandler} in order to handle plugin schemas*/
@Component
public class PluginsUpgradeSchemasHandler extends SchemaHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginsUpgradeSchemasHandler.class);

    @Autowired
    FileDataLoader dataLoader;

    @Autowired
    private MetaDataDefinitionRepository metaDataDefinitionRepository;

    @Autowired
    private SchemaUtils schemaUtils;

    @Override
    public void swapSchemas(String schemasLoaderLoc, String owner) {
        // Deleting before loading means the definitions loaded next are not removed by this
        // owner-wide delete.
        deleteSchemaDefinitions(owner);
        // The second argument is passed as null.
        dataLoader.loadData(schemasLoaderLoc, null, owner);
    }

    /**Delete all schemas with the given owner, in reverse sorted order.
     * Schemas which enhance any other schema will be ignored.*/
    public void deleteSchemaDefinitions(String owner) {
        LOGGER.debug("Going to delete definitions for plugin {}", owner);
        Iterable<MetaDataDefinition> pluginDefinitions = metaDataDefinitionRepository.findDefinitionsByOwner(owner);
        List<MetaDataDefinition> sortedPluginDefinitions = schemaUtils.sortSchemas(pluginDefinitions);
        // The cast requires sortSchemas to return a LinkedList; any other List type throws
        // ClassCastException. The descending iterator deletes in the reverse of the sorted order.
        Iterator<MetaDataDefinition> itr = ((LinkedList) sortedPluginDefinitions).descendingIterator();
        while (itr.hasNext()) {
            MetaDataDefinition sch = itr.next();
            // A blank enhances value (null, empty or whitespace) marks a standalone schema, which
            // is deleted. Enhancing schemas are only logged.
            if (StringUtils.isBlank(sch.getEnhances())) {
                deleteSchema(sch.getRecordId());
            } else {
                LOGGER.info("Leaving behind schema enhancing schema {}.", sch);
            }
        }
    }

    @Override
    public void preCleanInstall(String schemasLoaderLoc) {
    }

    @Override
    public void beforePreSwapSchemasMods(String owner) {
    }

    @Override
    public void afterPostSwapSchemasMods(String owner) {
    }
}

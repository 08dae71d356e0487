/*
 * Supplies the core-schema steps of the upgrade flow by overriding the hooks of SchemaHandler. A
 * swap clears the schema caches and deletes the stored definitions listed under the loader
 * location, newest-listed first. It then installs the core and managed-element schemas read from
 * that location, and finally reloads that location's data under the given owner. A clean install
 * only installs the two schemas. The hooks around modifications each clear and reinitialise the
 * caches with the same call used after a schema swap.
 */
package com.valtarex.mtp.core.upgrader.core;

import com.valtarex.mtp.core.bundle.filesystem.FileUtils;
import com.valtarex.mtp.core.dataloader.FileDataLoader;
import com.valtarex.mtp.core.init.lifecycle.SchemaCaches;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.metadatadefinition.coreschemas.CoreSchemasManager;
import com.valtarex.mtp.core.upgrader.SchemaHandler;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CoreSchemaHandler extends SchemaHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CoreSchemaHandler.class);

    @Autowired
    private CoreSchemasManager coreSchemasManager;

    @Autowired
    private SchemaCaches schemaCaches;

    @Autowired
    private CoreSchemasFileLoader coreSchemasFileLoader;

    @Autowired
    private FileDataLoader dataLoader;
    
    @Autowired
    private MetaDataDefinitionRepository metaDataDefinitionRepository;

    /**
     * Steps run in this order: clear caches, delete old definitions, replace the core schemas
     * (which clears and reinitialises the caches again), then load the data.
     */
    @Override
    public void swapSchemas(String schemasLoaderLoc, String owner) {
    	schemaCaches.clearLocalAndDistributed();
    	deleteSchemasFromLoader(schemasLoaderLoc);
        swapCoreSchemas(schemasLoaderLoc);
        dataLoader.loadData(schemasLoaderLoc, "/", owner);
    }

    
    /**
     * For each definition node the loader reports, looks up the stored definition by its "id" and
     * deletes it by the stored "_id". A node with a missing or blank id gives blank text through
     * path and is skipped, as is one with no stored match.
     */
    private void deleteSchemasFromLoader(String schemasLoaderLoc) {
    	List<JsonNode> definitionsToDelete = dataLoader.getMetaDataDefinitionNodes(schemasLoaderLoc);

    	// The cast requires the loader to return a LinkedList, or a ClassCastException is thrown.
    	// Walking in reverse deletes a list [A, B, C] as C, B, A.
    	Iterator<JsonNode> itr = ((LinkedList<JsonNode>)definitionsToDelete).descendingIterator();
    	while (itr.hasNext()) {
    		JsonNode payload = itr.next();
    		String id = payload.path("id").asText();
    		if (StringUtils.isNotBlank(id)) {
    			JsonNode def = metaDataDefinitionRepository.findDefinitionById(id);
    			if (def != null && (null != def.get("_id"))) {
    				deleteSchema(def.get("_id").asText());
    			}
    		}
    	}
    }
    
    @Override
    public void preCleanInstall(String schemasLoaderLoc) {
        swapCoreSchemas(schemasLoaderLoc);
    }

    /**
     * The loader location is turned into a directory path, and both schema files are read relative
     * to it.
     */
    private void swapCoreSchemas(String schemasLoaderLoc) {
        String coreSchemasPath =
                FileUtils.adjustFrontPath(FileUtils.makeDirPath(schemasLoaderLoc));

        LOGGER.info("Initializing core schemas Definition, {}", coreSchemasPath);
        coreSchemasManager.swapCoreSchema(coreSchemasFileLoader.getCoreSchema(coreSchemasPath));

        coreSchemasManager.swapManagedElementSchema(
                coreSchemasFileLoader.getManagedElementSchema(coreSchemasPath));

        // The caches are cleared and rebuilt only after both schemas have been replaced.
        schemaCaches.clearLocalAndClearAndInitDistributed();
    }

    @Override
    public void beforePreSwapSchemasMods(String owner) {
        schemaCaches.clearLocalAndClearAndInitDistributed();
    }

    @Override
    public void afterPostSwapSchemasMods(String owner) {
        schemaCaches.clearLocalAndClearAndInitDistributed();
    }

}

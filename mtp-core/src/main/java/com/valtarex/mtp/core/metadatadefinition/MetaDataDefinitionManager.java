/*
 * Finds metadata definitions, first in MetaDataDefinitionCache and otherwise in the core
 * repository supplied by CoreMetaDataDefAndRepo. Each JSON node loaded from the repository becomes
 * a MetaDataDefinition built with its merged schema and is cached as it is converted. Lookups by
 * id and by enhances encode the schema id with MetaDataDefinitionEncoder before filtering, while
 * the cache is queried with the raw id. handleNewMetaDataDefinition validates an incoming
 * definition and returns its schema.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.commons.schema.MetaDataDefinitionEncoder;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.metadatadefinition.coreschemas.CoreMetaDataDefAndRepo;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.schema.SchemaMerge;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetaDataDefinitionManager implements MetaDataDefinitionRepository {

    @Autowired
    private MetaDataDefinitionCache definitionsCache;

    @Autowired
    private SchemaValidator schemaValidator;

    @Autowired
    private SchemaMerge schemaMerge;

    @Autowired
    private MetaDataDefinitionEncoder metaDataDefinitionEncoder;

    @Autowired
    CoreMetaDataDefAndRepo coreMetaDataDefAndRepo;

    @Override
    public JsonNode handleNewMetaDataDefinition(JsonNode metaDataDefinitionNode) {
        // The node must be an ObjectNode. validateSchema returns the merged schema that the
        // definition is built with.
        JsonNode mergedSchema = schemaValidator.validateSchema((ObjectNode) metaDataDefinitionNode);
        MetaDataDefinition def = new MetaDataDefinition(metaDataDefinitionNode, mergedSchema);
        return def.getSchema();
    }

    private GenericRepository getRepo() {
        return coreMetaDataDefAndRepo.getCoreMetaDataDefinitionRepository();
    }

    /**
     * Every node is merged and cached, so even lookups that bypass the cache, such as by owner or
     * model type, refill it.
     */
    private List<MetaDataDefinition> convertAndCacheList(Iterable<JsonNode> nodes) {
        List<MetaDataDefinition> list = new ArrayList<>();
        for (JsonNode node : nodes) {
            MetaDataDefinition def = new MetaDataDefinition(node, schemaMerge.mergeSchema(node));
            definitionsCache.cacheMetaDataDefinition(def);
            list.add(def);
        }
        return list;
    }

    @Override
    public MetaDataDefinition findMetaDataDefinitionByPath(String path) {
        MetaDataDefinition def = definitionsCache.getMetaDataDefinitionByPath(path);
        if (def == null) {
            // the definition for the path "metadatadefinitions" is taken
            // directly from the core definition instead of the repository
            if ("metadatadefinitions".equals(path)) {
                def = coreMetaDataDefAndRepo.getCoreMetaDataDefinition();
            } else {
                // Filters on the nested serviceConfiguration.path field and returns the first
                // match, or null when nothing matches.
                def = doFindBy(FilterUtils.getStringFilter("serviceConfiguration.path", path));
            }
        }
        return def;
    }

    @Override
    public MetaDataDefinition findMetaDataDefinitionBySchemaId(String schemaId) {
        MetaDataDefinition def = definitionsCache.getMetaDataDefinitionBySchemaId(schemaId);
        if (def == null) {
            // The cache is keyed by the raw schema id, but the repository is filtered on the
            // encoded id.
            def = doFindBy(FilterUtils.getStringFilter("id", metaDataDefinitionEncoder.encode(schemaId)));
        }
        return def;
    }

    @Override
    public List<MetaDataDefinition> findDefinitionsByOwner(String owner) {
        return convertAndCacheList(getRepo().findAll(null,
                FilterUtils.getStringFilter("_owner", owner)));
    }

    @Override
    public Set<String> findEnhanceSchemaIdsBySchemaId(String schemaId) {
        // Null means the id has never been looked up. An empty set found in the cache is returned
        // as it is, so a schema with no enhancers is not queried again.
        Set<String> enhancesSet = definitionsCache.getEnhanceSchemaIdsBySchemaId(schemaId);
        if (enhancesSet == null) {
            // Collections.synchronizedSet makes single add and contains calls on the cached set
            // thread-safe, but iterating over it still needs the caller to lock on the set.
            enhancesSet = Collections.synchronizedSet(new HashSet<String>());
            Iterable<JsonNode> nodes = getRepo().findAll(null,
                    FilterUtils.getStringFilter("enhances", metaDataDefinitionEncoder.encode(schemaId)));
            for (JsonNode node : nodes) {
                String id = node.path("id").asText();
                enhancesSet.add(id);
            }
            definitionsCache.setEnhanceSchemaIds(schemaId, enhancesSet);
        }
        return enhancesSet;
    }

    private MetaDataDefinition doFindBy(Filter filter) {
        MetaDataDefinition def = null;
        // All matches are converted and cached, but only the first one in repository order is
        // returned.
        List<MetaDataDefinition> list = convertAndCacheList(getRepo().findAll(null, filter));
        if (!list.isEmpty()) {
            def = list.get(0);
        }
        return def;
    }

    @Override
    public JsonNode findDefinitionById(String schemaId) {
        Iterable<JsonNode> nodes = getRepo().findAll(null,
                FilterUtils.getStringFilter("id", metaDataDefinitionEncoder.encode(schemaId)));

        // Returns the first raw stored node, or null, without merging the schema or caching it.
        for (final JsonNode node : nodes) {
            return node;
        }
        return null;
    }

    @Override
    public MetaDataDefinition findMetaDataDefinitionByModelType(String modelType) {
        // Neither the cache nor the encoder is used here: the model type is matched exactly as
        // given.
        return doFindBy(FilterUtils.getStringFilter("modelConfiguration.modelType",
                modelType));
    }
}

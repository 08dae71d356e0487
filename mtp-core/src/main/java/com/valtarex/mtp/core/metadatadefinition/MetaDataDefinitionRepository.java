package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Set;

/**
 * Read side of the metadata definition store, plus the hook that prepares a definition before it
 * is created.
 */
public interface MetaDataDefinitionRepository {

    /**
     * In this method we can inspect (and perform the according change if needed)
     * the contents of the given JsonNode (which is a schema) in order to handle it.
     *
     * @param metaDataDefinitionNode
     * @return the schema of the handled definition
     */
    JsonNode handleNewMetaDataDefinition(JsonNode metaDataDefinitionNode);

    MetaDataDefinition findMetaDataDefinitionByPath(String path);

    MetaDataDefinition findMetaDataDefinitionBySchemaId(String schemaId);

    List<MetaDataDefinition> findDefinitionsByOwner(String owner);

    /**
     * Gives back the stored JSON node instead of a MetaDataDefinition wrapper.
     */
    JsonNode findDefinitionById(String schemaId);

    /**
     * Find all schemas that contain/refer to the given schemaId (i.e the enhance
     * section of the schema refer to the schemaId)
     *
     * @param schemaId
     * @return the ids of those schemas
     */
    Set<String> findEnhanceSchemaIdsBySchemaId(String schemaId);

    public MetaDataDefinition findMetaDataDefinitionByModelType(String modelType);
}
